package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the Google Maps Android API v2 MapView: a renderer is not rebuilt here. It is a
 * vertical list of its map's markers, one TextView with the title each (see GoogleMap); a click
 * on the view itself is a click on the map. The lifecycle calls have nothing to do.
 */
public class MapView extends LinearLayout {

    private GoogleMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A vertical LinearLayout here, whereas the SDK's MapView is a FrameLayout.
        setOrientation(VERTICAL);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMap().onMapViewClick();
            }
        });
    }

    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap(this);
        }
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
