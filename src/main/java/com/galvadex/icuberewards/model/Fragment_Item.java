/*
 * Pairs a fragment with its position as a plain holder; both stay unset (null and 0) until the
 * setters run.
 */
package com.galvadex.icuberewards.model;

import android.support.v4.app.Fragment;

/**
 * A pager page fragment together with its position.
 */
public class Fragment_Item {

    private Fragment fragment;
    private int position;

    public Fragment_Item(){}

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
