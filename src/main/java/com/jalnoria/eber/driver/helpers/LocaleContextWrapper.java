/*
 * Switches the app's resources to a requested language code and wraps the context for use as a
 * base context. When no code is given, it keeps the current language and saves it in preferences
 * if the app's language_code array lists it.
 */
package com.jalnoria.eber.driver.helpers;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.queencar.driver.R;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {
    public LocaleContextWrapper(Context base) {
        super(base);
    }

    @SuppressWarnings("deprecation")
    public static ContextWrapper wrap(Context context, String language) {
        Resources res = context.getResources();
        Configuration configuration = res.getConfiguration();
        Locale newLocale = configuration.locale;
        // Resources change only when the requested code differs from the configuration's language.
        if (!newLocale.getLanguage().equals(language)) {
            String localeCode = language;
            if (TextUtils.isEmpty(language)) {
                localeCode = newLocale.getLanguage();
                TypedArray locales = context.getResources().obtainTypedArray(R.array.language_code);
                for (int i = 0; i < locales.length(); i++) {
                    if (TextUtils.equals(locales.getString(i), newLocale.getLanguage())) {
                        localeCode = newLocale.getLanguage();
                        PreferenceHelper.getInstance(context)
                                .setLanguage(localeCode);
                    }

                }
                locales.recycle();

            }
            newLocale = new Locale(localeCode);
            // The configuration from getConfiguration is edited in place and then pushed back.
            // Setting the layout direction from the locale also mirrors layouts for right-to-left
            // languages.
            Locale.setDefault(newLocale);

            configuration.locale = newLocale;
            configuration.setLayoutDirection(newLocale);

            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }
        return new LocaleContextWrapper(context);
    }
}
