package com.jalnoria.eber.driver.helpers;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Holds the user-selected locale and applies it to the application's resources.
 */
public class AppLocaleManager {

    private static Locale currentLocale;

    /**
     * Applies the stored locale to the application's base-context {@link Resources}.
     * Does nothing if no locale has been stored.
     *
     * @param application the application instance
     * @param baseConfig  the Configuration to copy and apply the locale to
     */
    public static void applyLocale(Application application, Configuration baseConfig) {
        // applyLocale has no effect until setLocale has been called with a non-null locale.
        if (currentLocale == null) {
            return;
        }

        // The config is copied so the caller's Configuration stays unmodified.
        Configuration config = new Configuration(baseConfig);
        config.locale = currentLocale;

        Resources res = application.getBaseContext().getResources();
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Stores the new locale and also sets the JVM default so that
     * any code that reads {@link Locale#getDefault()} reflects the change.
     *
     * @param locale the locale chosen by the user
     */
    public static void setLocale(Locale locale) {
        currentLocale = locale;
        // Passing null clears the stored locale but leaves the previous JVM default in place.
        if (currentLocale != null) {
            Locale.setDefault(currentLocale);
        }
    }
}
