/*
 * Checks that choosing a locale and applying it to the application changes both the app's resource
 * configuration and the JVM's default locale.
 */
package com.jalnoria.eber.driver.helpers;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Configuration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // MyApplication does not compile yet
public class AppLocaleManagerTest {

    @After
    public void reset() {
        // Both settings are reset after each test, because the default locale belongs to the whole
        // process and would otherwise carry Arabic into later tests.
        AppLocaleManager.setLocale(null);
        Locale.setDefault(Locale.US);
    }

    @Test
    public void appliesTheChosenLocaleToTheAppResources() {
        Application app = RuntimeEnvironment.getApplication();
        Configuration base = app.getResources().getConfiguration();

        AppLocaleManager.setLocale(new Locale("ar"));
        // Applied to the application, with its current configuration as the base.
        AppLocaleManager.applyLocale(app, base);

        assertEquals("ar", app.getResources().getConfiguration().locale.getLanguage());
        assertEquals("ar", Locale.getDefault().getLanguage());
    }
}
