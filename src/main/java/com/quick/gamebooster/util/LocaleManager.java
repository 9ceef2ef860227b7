/*
 * Holds the app's chosen language, set up once by init and reached through get, which throws until
 * then. The language is read from the global setting preference under "lion_language", falling
 * back to the system language captured at init; refreshLanguage and updateLocaleIfNeed push it
 * into a Context's resource configuration, and saveLanguage writes it to the default shared
 * preferences.
 */
package com.quick.gamebooster.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.quick.gamebooster.ApplicationEx;

import java.util.Locale;

public class LocaleManager {
    private static LocaleManager instance;

    private String defaultLanguage;
    private Locale defaultLocale;

    private Context context;

    /**
     * Captured before any call to getLocale, which replaces the JVM default locale.
     */
    private LocaleManager(Context context) {
        this.context = context;
        defaultLocale = Locale.getDefault();
        defaultLanguage = defaultLocale.getLanguage();
    }

    public static LocaleManager get() {
        if (instance == null) {
            throw new IllegalStateException("language setting not initialized yet");
        }
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new LocaleManager(context);
        }
    }

    public String getLanguage() {
        String language = ApplicationEx.getInstance().getGlobalSettingPreference().getString("lion_language", defaultLanguage);
        return language;
    }

    public Locale getLocale() {
        return getLocale(getLanguage());
    }

    /**
     * Also makes the new locale the process-wide default, so later Locale.getDefault() calls
     * anywhere return it.
     */
    public Locale getLocale(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        return locale;
    }

    public void refreshLanguage() {
        String language = getLanguage();

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();

        DisplayMetrics dm = resources.getDisplayMetrics();
        // Only "en" and "zh" are recognised; any other code, such as "fr", falls back to English,
        // and "zh" always selects Traditional Chinese.
        switch (language) {
            case "en":
                configuration.locale = Locale.ENGLISH;
                break;
            case "zh":
                configuration.locale = Locale.TRADITIONAL_CHINESE;
                break;
            default:
                configuration.locale = Locale.ENGLISH;
                break;
        }

        resources.updateConfiguration(configuration, dm);
    }

    /**
     * commit() writes synchronously and blocks until the value is stored.
     */
    public void saveLanguage(String language) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("lion_language", language)
                .commit();
    }

    /**
     * Unlike refreshLanguage, this builds the locale from the raw language code with no en/zh
     * mapping.
     */
    public static void updateLocaleIfNeed(Context context) {
        Configuration config = context.getResources().getConfiguration();
        config.locale = get().getLocale();
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
}
