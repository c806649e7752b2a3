/*
 * Checks on a Robolectric-built settings screen that each click on the heat-map and vibrate
 * switches flips its stored preference at once. It also checks that choosing night mode both
 * stores that choice and sets the process-wide default night mode, with no separate save step.
 */
package com.jalnoria.eber.driver.ui.SettingsActivity;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatDelegate;

import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.queencar.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void eachChoiceIsStoredAtOnceAndNightModeAppliedNow() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        PreferenceHelper preferences = PreferenceHelper.getInstance(activity);
        // The starting values are read first so the check holds whatever was stored before: each
        // click must give the opposite value.
        boolean heatMap = preferences.isShowHeatMap();
        boolean vibrate = preferences.isVibrateEnabled();

        activity.findViewById(R.id.switchHeatMap).performClick();
        activity.findViewById(R.id.switchVibrate).performClick();
        activity.findViewById(R.id.rbNightModeYes).performClick();

        assertEquals(!heatMap, preferences.isShowHeatMap());
        assertEquals(!vibrate, preferences.isVibrateEnabled());
        // The fallback MODE_NIGHT_NO differs from the expected value, so a night mode that was
        // never stored fails this check instead of passing it.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES,
                preferences.getNightMode(AppCompatDelegate.MODE_NIGHT_NO));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
