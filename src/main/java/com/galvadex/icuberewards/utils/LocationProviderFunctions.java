/*
 * Stores the last location fix in the private "location" SharedPreferences file and reports
 * whether location services are switched on. LocationIntentService writes the fix fields and the
 * country code through the setters. Other code reads them back through the getters, which return 0
 * or "" until a fix is saved. isOldTimeStamp uses the saved time to decide whether the fix is more
 * than 15 minutes old. The three enable checks read the allowed-providers string before KitKat and
 * the location mode from KitKat on.
 */
package com.galvadex.icuberewards.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

public class LocationProviderFunctions {
    /**
     * Name of the preferences file; each key below names one stored value in it.
     */
    private static final String PREFERENCES = "location";
    private static final String LOCATION_LAT = "latitude";
    private static final String LOCATION_LON = "longitude";
    private static final String LOCATION_COUNTRY = "loc_country";
    private static final String LOCATION_PROVIDER = "provider";
    private static final String LOCATION_ACCURACY = "accuracy";
    private static final String LOCATION_ALTITUDE = "altitude";
    private static final String LOCATION_BEARING = "bearing";
    private static final String LOCATION_SPEED = "speed";
    private static final String LOCATION_TIME = "time";

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isLocationServiceEnable(Context context) {
        boolean returnValue = false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String providers = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (TextUtils.isEmpty(providers))
                returnValue = false;
            else
                returnValue = true;
        } else {
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                if (locationMode != Settings.Secure.LOCATION_MODE_OFF) {
                    returnValue = true;
                } else {
                    returnValue = false;
                }
            } catch(Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
        return returnValue;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isGPSProviderEnable(Context context) {
        boolean returnValue = false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String providers = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (providers.contains("gps"))
                returnValue = true;
        } else {
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                switch (locationMode) {
                    case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                    case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                        returnValue = true;
                        break;
                }
            } catch(Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
        return returnValue;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isNetworkProviderEnable(Context context) {
        boolean returnValue = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String providers = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (providers.contains("network"))
                returnValue = true;
        } else{
            try {
                int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
                switch (locationMode) {
                    case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                    case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                        returnValue = true;
                        break;
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
        return returnValue;
    }

    // check for location old or new
    public static boolean isOldTimeStamp(Context context) {
        // Stale when the saved fix time is more than 900000 ms behind now. A fix saved 10 minutes
        // ago gives 600000 and false; with no fix saved the stored time is 0, so the difference is
        // the full current epoch time and the result is true.
        long CURRENT_UNIX_TIMESTAMP = System.currentTimeMillis();

        long STORED_UNIX_TIMSTAMP = getTime(context);

        // timestamp 15 minute = 900000 milliseconds
        long TIMESTAMP_DIFFERENT_MILLISCOND = 900000;

        // calculate between now and stored timestamp
        long TIMESTAMP_UNIX_DIFFERENT = CURRENT_UNIX_TIMESTAMP - STORED_UNIX_TIMSTAMP;

        // A negative difference means the stored time is ahead of the device clock, and such a fix
        // is also treated as stale.
        return (TIMESTAMP_UNIX_DIFFERENT<0||TIMESTAMP_UNIX_DIFFERENT>TIMESTAMP_DIFFERENT_MILLISCOND);

    }

    private static SharedPreferences getLocationPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Country code saved by LocationIntentService, or "" until a fix has been geocoded.
     */
    public static String getLocCountry(Context context) {
        final SharedPreferences prefs = getLocationPreferences(context);
        return prefs.getString(LOCATION_COUNTRY, "");
    }

    public static void setLocCountry(Context context, String country) {
        final SharedPreferences prefs = getLocationPreferences(context);

        Log.i("Location country", String.valueOf(country));
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LOCATION_COUNTRY, country);
        // commit writes synchronously on the calling thread; LocationIntentService calls this from
        // its worker thread.
        editor.commit();
    }

    public static double getLatitude(Context context) {
        final SharedPreferences prefs = getLocationPreferences(context);
        // SharedPreferences has no double type, so a double is kept as its 64-bit pattern in a
        // long; the default is the pattern of 0.0, so an unsaved value reads as 0.0.
        return Double.longBitsToDouble(prefs.getLong(LOCATION_LAT, Double.doubleToLongBits(0)));
    }

    public static void setLatitude(Context context, double latitude) {
        final SharedPreferences prefs = getLocationPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Reading the raw bit pattern back with longBitsToDouble gives exactly the same double.
        editor.putLong(LOCATION_LAT, Double.doubleToRawLongBits(latitude));
        editor.commit();
    }

    public static double getLongitude(Context context) {
        final SharedPreferences prefs = getLocationPreferences(context);
        return Double.longBitsToDouble(prefs.getLong(LOCATION_LON, Double.doubleToLongBits(0)));
    }

    public static void setLongitude(Context context, double longitude) {
        final SharedPreferences prefs = getLocationPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(LOCATION_LON, Double.doubleToRawLongBits(longitude));
        editor.commit();
    }

    public static String getProvider(Context context) {
        final SharedPreferences prefs = getLocationPreferences(context);
        // Name of the provider that produced the saved fix, or "" before any fix.
        return prefs.getString(LOCATION_PROVIDER, "");
    }

    public static void setProvider(Context context, String Provider) {
        final SharedPreferences prefs = getLocationPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LOCATION_PROVIDER, Provider);
        editor.commit();
    }

    public static float getAccuracy(Context context) {
        final SharedPreferences prefs = getLocationPreferences(context);
        // Floats fit SharedPreferences directly; the result is 0 when nothing is saved.
        return prefs.getFloat(LOCATION_ACCURACY, 0);
    }

    public static void setAccuracy(Context context, Float accuracy) {
        final SharedPreferences prefs = getLocationPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(LOCATION_ACCURACY, accuracy);
        editor.commit();
    }

    public static double getAltitude(Context context) {
        final SharedPreferences prefs = getLocationPreferences(context);
        // Stored with the same long bit-pattern scheme as latitude and longitude.
        return Double.longBitsToDouble(prefs.getLong(LOCATION_ALTITUDE, Double.doubleToLongBits(0)));
    }

    public static void setAltitude(Context context, double altitude) {
        final SharedPreferences prefs = getLocationPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(LOCATION_ALTITUDE, Double.doubleToRawLongBits(altitude));
        editor.commit();
    }

    public static float getBearing(Context context) {
        final SharedPreferences prefs = getLocationPreferences(context);
        return prefs.getFloat(LOCATION_BEARING, 0);
    }

    public static void setBearing(Context context, Float bearing) {
        final SharedPreferences prefs = getLocationPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(LOCATION_BEARING, bearing);
        editor.commit();
    }

    public static float getSpeed(Context context) {
        final SharedPreferences prefs = getLocationPreferences(context);
        return prefs.getFloat(LOCATION_SPEED, 0);
    }

    public static void setSpeed(Context context, Float speed) {
        final SharedPreferences prefs = getLocationPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(LOCATION_SPEED, speed);
        editor.commit();
    }

    /**
     * Fix time in milliseconds since the epoch, as Location.getTime reports it; 0 when none is
     * saved, which isOldTimeStamp treats as stale.
     */
    public static long getTime(Context context) {
        final SharedPreferences prefs = getLocationPreferences(context);
        return prefs.getLong(LOCATION_TIME, 0);
    }

    public static void setTime(Context context, long time) {
        final SharedPreferences prefs = getLocationPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(LOCATION_TIME, time);
        editor.commit();
    }

}
