/*
 * Reads and writes the app's user settings in a private SharedPreferences file named "settings",
 * with one static getter and setter pair per key. Each getter falls back to a default from
 * AppConstant, or to null, when the key was never written. Each setter commits immediately, so a
 * value set on one screen is seen by the next read anywhere in the app. The countries list is the
 * only non-primitive value: it is stored as a JSON string and parsed again on each read.
 */
package com.galvadex.icuberewards.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSettings {

    /**
     * All keys live in this one file. A key must always be written and read with the same type,
     * because a typed SharedPreferences getter throws ClassCastException when the stored value has
     * another type.
     */
    private static final String PREFERENCES_FILE_NAME = "settings";
    private static final String PREFERENCE_MENU_LOCATION = "location";
    private static final String PREFERENCE_COUNTY_SELECTED = "selected_country";
    private static final String PREFERENCE_COUNTRIES_JSON = "countries_json";
    private static final String PREFERENCE_LANGUAGE = "app_language";
    private static final String PREFERENCE_OUTLET_PAGE_LOAD_NUMBER = "outlet_page_limit";
    private static final String PREFERENCE_PROMOTION_PAGE_LOAD_NUMBER = "promotion_page_limit";
    private static final String PREFERENCE_GALLERY_TIMEOUT = "gallery_timeout";
    private static final String PREFERENCE_ALLOW_PUSH_NOTIFICATION = "allow_push_notification";
    private static final String PREFERENCE_OUTLET_DISTANCE = "show_outlet_distance";

    /**
     * The preferences are looked up again on every call instead of being kept in a field, so these
     * helpers hold no Context and need one passed each time. MODE_PRIVATE restricts the file to
     * this app.
     */
    private static SharedPreferences getSettingsPreference(Context context) {
        return context.getSharedPreferences(PREFERENCES_FILE_NAME,
                Context.MODE_PRIVATE);
    }

    public static int getLocationSelection(Context contxt) {
        SharedPreferences sprefs = getSettingsPreference(contxt);
        // Returns 0 from AppConstant.DEFAULT_MENU_LOCATION until setLocationSelection has stored a
        // value.
        return sprefs.getInt(PREFERENCE_MENU_LOCATION, AppConstant.DEFAULT_MENU_LOCATION);
    }

    public static void setLocationSelection(Context contxt, int selection) {
        SharedPreferences sprefs = getSettingsPreference(contxt);
        SharedPreferences.Editor editor = sprefs.edit();
        editor.putInt(PREFERENCE_MENU_LOCATION, selection);
        // commit writes to disk on the calling thread before it returns; its success flag is
        // ignored here, as in every setter below.
        editor.commit();
    }

    public static void setContry(Context contxt, String country_code) {
        SharedPreferences sprefs = getSettingsPreference(contxt);
        SharedPreferences.Editor editor = sprefs.edit();
        editor.putString(PREFERENCE_COUNTY_SELECTED, country_code);
        editor.commit();
    }

    public static String getContry(Context contxt) {
        SharedPreferences sprefs = getSettingsPreference(contxt);
        // Null until setContry has run, so callers must handle a missing country.
        return sprefs.getString(PREFERENCE_COUNTY_SELECTED, null);
    }

    public static void setContries(Context contxt, JSONObject countries) {
        SharedPreferences sprefs = getSettingsPreference(contxt);
        SharedPreferences.Editor editor = sprefs.edit();
        // Stored as the JSONObject's string form. A null argument throws NullPointerException
        // here, before anything is written.
        editor.putString(PREFERENCE_COUNTRIES_JSON, countries.toString());
        editor.commit();
    }

    public static JSONObject getCountries(Context contxt) {
        SharedPreferences sprefs = getSettingsPreference(contxt);
        // The empty-string default marks a key that was never set. In that case, and when the
        // stored text fails to parse, the method returns null, so callers get either a newly
        // parsed object or null.
        String json = sprefs.getString(PREFERENCE_COUNTRIES_JSON, "");
        JSONObject jObj = null;
        try {
            if(!json.equals("")){
            jObj = new JSONObject(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jObj;
    }

    public static String getAppLanguage(Context contxt) {
        SharedPreferences sprefs = getSettingsPreference(contxt);
        // Null when no language has been chosen.
        return sprefs.getString(PREFERENCE_LANGUAGE, null);
    }

    public static void setAppLanguage(Context contxt, String selection) {
        SharedPreferences sprefs = getSettingsPreference(contxt);
        SharedPreferences.Editor editor = sprefs.edit();
        editor.putString(PREFERENCE_LANGUAGE, selection);
        editor.commit();
    }

    public static int getOutletPageLimit(Context contxt) {
        SharedPreferences sprefs = getSettingsPreference(contxt);
        // Both page limits default to 10 from AppConstant. The stored value is returned unchanged
        // with no range check, so zero or negative values reach the caller as they are.
        return sprefs.getInt(PREFERENCE_OUTLET_PAGE_LOAD_NUMBER, AppConstant.MERCHANT_LIST_LIMIT);
    }

    public static void setOutletPageLimit(Context contxt, int selection) {
        SharedPreferences sprefs = getSettingsPreference(contxt);
        SharedPreferences.Editor editor = sprefs.edit();
        editor.putInt(PREFERENCE_OUTLET_PAGE_LOAD_NUMBER, selection);
        editor.commit();
    }

    public static int getPromotionPageLimit(Context contxt) {
        SharedPreferences sprefs = getSettingsPreference(contxt);
        return sprefs.getInt(PREFERENCE_PROMOTION_PAGE_LOAD_NUMBER, AppConstant.PROMOTION_LIST_LIMIT);
    }

    public static void setPromotionPageLimit(Context contxt, int selection) {
        SharedPreferences sprefs = getSettingsPreference(contxt);
        SharedPreferences.Editor editor = sprefs.edit();
        editor.putInt(PREFERENCE_PROMOTION_PAGE_LOAD_NUMBER, selection);
        editor.commit();
    }

    public static int getGalleryTimeOut(Context contxt) {
        SharedPreferences sprefs = getSettingsPreference(contxt);
        // Defaults to 4 from AppConstant.GALLERY_TIMER_HIDE_ACTIONBAR until set.
        return sprefs.getInt(PREFERENCE_GALLERY_TIMEOUT, AppConstant.GALLERY_TIMER_HIDE_ACTIONBAR);
    }

    public static void setGalleryTimeOut(Context contxt, int selection) {
        SharedPreferences sprefs = getSettingsPreference(contxt);
        SharedPreferences.Editor editor = sprefs.edit();
        editor.putInt(PREFERENCE_GALLERY_TIMEOUT, selection);
        editor.commit();
    }

    public static boolean isAllowPushNotification(Context contxt) {
        SharedPreferences sprefs = getSettingsPreference(contxt);
        // Push notifications and outlet distance both default to true, so a fresh install has them
        // enabled until the user turns them off.
        return sprefs.getBoolean(PREFERENCE_ALLOW_PUSH_NOTIFICATION, AppConstant.ALLOW_PUSH_NOTIFICATION);
    }

    public static void setAllowPushNotification(Context contxt, boolean selection) {
        SharedPreferences sprefs = getSettingsPreference(contxt);
        SharedPreferences.Editor editor = sprefs.edit();
        editor.putBoolean(PREFERENCE_ALLOW_PUSH_NOTIFICATION, selection);
        editor.commit();
    }

    public static boolean isShowOutletDistance(Context contxt) {
        SharedPreferences sprefs = getSettingsPreference(contxt);
        return sprefs.getBoolean(PREFERENCE_OUTLET_DISTANCE, AppConstant.MERCHANT_OUTLET_DISTANCE);
    }

    public static void setShowOutletDistance(Context contxt, boolean selection) {
        SharedPreferences sprefs = getSettingsPreference(contxt);
        SharedPreferences.Editor editor = sprefs.edit();
        editor.putBoolean(PREFERENCE_OUTLET_DISTANCE, selection);
        editor.commit();
    }
}
