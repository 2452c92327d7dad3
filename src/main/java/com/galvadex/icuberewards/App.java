package com.galvadex.icuberewards;

import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * The application class named in the manifest: AppCommon's preferences plus the app language,
 * a locale code ("en", "ms" or "zh") kept in the default preferences. Once chosen it is applied
 * to the app resources at start, after each configuration change and on every changeLang.
 */
public class App extends AppCommon {
    private static final String PREFERENCE_LANG = "app_lang";

    @Override
    public void onCreate() {
        super.onCreate();
        applySavedLang();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applySavedLang();
    }

    public void changeLang(String lang) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(PREFERENCE_LANG, lang).commit();
        applyLang(lang);
    }

    /**
     * The chosen code, or the device language until one is chosen.
     */
    public String getLang() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString(PREFERENCE_LANG, Locale.getDefault().getLanguage());
    }

    private void applySavedLang() {
        String lang = PreferenceManager.getDefaultSharedPreferences(this).getString(PREFERENCE_LANG, null);
        if (lang != null) {
            applyLang(lang);
        }
    }

    private void applyLang(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration(getResources().getConfiguration());
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
}
