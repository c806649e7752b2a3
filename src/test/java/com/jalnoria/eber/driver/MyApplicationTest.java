/*
 * Runs the application's onCreate again after changing a setting or the telephony state, to play a
 * fresh start.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.jalnoria.eber.driver.provider2.AppContainer;
import com.jalnoria.eber.driver.ui.SettingsActivity.SettingActivity;
import com.queencar.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void nightModeChosenInSettingsAppliesAfterRestart() {
        // Picks night mode through the settings screen, so it is stored the way that screen stores
        // it.
        Robolectric.buildActivity(SettingActivity.class).setup().get()
                .findViewById(R.id.rbNightModeYes).performClick();
        // A restart starts a new process, where AppCompat holds no mode until the app sets one.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);

        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();

        // The mode can only have come from what onCreate read back.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    /** Issue 40: a CDMA phone with no SIM country and no home operator set starts. */
    @Test
    public void aCdmaPhoneWithoutHomeOperatorStarts() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // A CDMA phone with an empty SIM country, and no home operator set.
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        phone.setSimCountryIso("");
        // A different container afterwards shows that onCreate got as far as building a new one
        // without failing.
        AppContainer before = MyApplication.getAppComponent();

        app.onCreate();

        assertNotSame(before, MyApplication.getAppComponent());
    }
}
