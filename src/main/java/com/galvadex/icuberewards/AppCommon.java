/*
 * Loads the default SharedPreferences and two resource string arrays when the process starts.
 * Static getters then return user settings, falling back to defaults when a setting is unset. The
 * getters rely on onCreate having run, because the static fields stay null until then.
 */
package com.galvadex.icuberewards;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppCommon extends Application {
    private static SharedPreferences appspref;
    private static String[] pageloadarr;
    private static String[] timeoutarr;

    /**
     * Values returned when the checkbox preferences have never been stored.
     */
    private static boolean IS_NOTIFY = true;
    private static boolean IS_NEARBY = true;

    @Override
    public void onCreate() {
       
        super.onCreate();
        appspref = PreferenceManager.getDefaultSharedPreferences(this);
        pageloadarr = getResources().getStringArray(R.array.pages_load_list);
        timeoutarr = getResources().getStringArray(R.array.gallery_hide_time);
    }
    

    public static String getPreferedOutletPageLimit() {
        // Page limits are stored as strings. The fallback is the first array entry, or "" when the
        // resource array is empty.
        return appspref.getString("outlet_pageload_pref", pageloadarr.length == 0 ? "" : pageloadarr[0]);
    }

    public static String getPreferedPromoPageLimit() {
        return appspref.getString("promotion_pageload_pref", pageloadarr.length == 0 ? "" : pageloadarr[0]);
    }

    public static String getPreferedTimeOut() {
        return appspref.getString("pref_gallery_hide_bar", timeoutarr.length == 0 ? "" : timeoutarr[0]);
    }

    public static boolean getIsNotify() {
        return appspref.getBoolean("push_note_cb_pref", IS_NOTIFY);
    }

    public static boolean getIsNearby() {
        return appspref.getBoolean("outlet_checkbox_pref", IS_NEARBY);
    }

}
