package com.galvadex.icuberewards;

import android.content.res.Configuration;

import com.galvadex.icuberewards.utils.AppSettings;

import java.util.Locale;

/**
 * The application class named in the manifest: AppCommon's preferences plus the app language, a
 * locale code ("en", "ms" or "zh") read from the language name AppSettings keeps. Once chosen it
 * is applied to the app resources at start and on every changeLang.
 */
public class App extends AppCommon {

    @Override
    public void onCreate() {
        super.onCreate();
        // Applies the stored language only; with none stored the device language stays in force.
        applySavedLang();
    }

    /**
     * Applies the code now; the callers then store the language's name with AppSettings.
     */
    public void changeLang(String lang) {
        Locale locale = new Locale(lang);
        // Sets the JVM default too, so Locale.getDefault() returns the chosen code from now on.
        Locale.setDefault(locale);
        // Works on a copy of the current configuration, so only the locale differs from what is in
        // use.
        Configuration config = new Configuration(getResources().getConfiguration());
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * The chosen code, from the stored name as the callers map it (any other name is Chinese), or
     * the device language until one is chosen.
     */
    public String getLang() {
        String name = AppSettings.getAppLanguage(this);
        if (name == null) {
            return Locale.getDefault().getLanguage();
        }
        return name.equalsIgnoreCase("English") ? "en" : name.equalsIgnoreCase("Bahasa Malaysia") ? "ms" : "zh";
    }

    private void applySavedLang() {
        // Tests the stored name rather than getLang, which never returns null and would apply the
        // device language.
        if (AppSettings.getAppLanguage(this) != null) {
            changeLang(getLang());
        }
    }
}
