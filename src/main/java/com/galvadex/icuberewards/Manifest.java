/*
 * Holds the app's cloud-to-device message permission name as a string constant.
 */
package com.galvadex.icuberewards;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE="com.galvadex.icuberewards.permission.C2D_MESSAGE";
    }
}
