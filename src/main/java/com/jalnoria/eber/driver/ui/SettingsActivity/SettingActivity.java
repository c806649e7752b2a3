/*
 * Binds two switches and a three-way radio group to preferenceHelper. Each control is first set
 * from its stored value and only then gets its listener, so opening the screen writes nothing
 * back. The night mode also goes to AppCompatDelegate as the app-wide default.
 */
package com.jalnoria.eber.driver.ui.SettingsActivity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatDelegate;

import com.jalnoria.eber.driver.AppBaseActivity;
import com.queencar.driver.R;

/**
 * The driver's own settings: the pickup heat map on the home map, vibration for a new-trip push,
 * and the night mode. Each change is stored at once; the night mode is also applied at once.
 * Log out ends the session.
 */
public class SettingActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setupToolbar(true);
        setToolbarTitle(getString(R.string.screens_settings));

        CompoundButton heatMapSwitch = findViewById(R.id.switchHeatMap);
        heatMapSwitch.setChecked(preferenceHelper.isShowHeatMap());
        // Attached after setChecked, so the initial value is not written back.
        heatMapSwitch.setOnCheckedChangeListener((button, isChecked) ->
                preferenceHelper.setShowHeatMap(isChecked));

        CompoundButton vibrateSwitch = findViewById(R.id.switchVibrate);
        vibrateSwitch.setChecked(preferenceHelper.isVibrateEnabled());
        vibrateSwitch.setOnCheckedChangeListener((button, isChecked) ->
                preferenceHelper.setVibrateEnabled(isChecked));

        RadioGroup nightModeGroup = findViewById(R.id.rgNightMode);
        // Any stored value other than yes or no, including the follow-system default, checks the
        // system button.
        switch (preferenceHelper.getNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)) {
            case AppCompatDelegate.MODE_NIGHT_YES:
                nightModeGroup.check(R.id.rbNightModeYes);
                break;
            case AppCompatDelegate.MODE_NIGHT_NO:
                nightModeGroup.check(R.id.rbNightModeNo);
                break;
            default:
                nightModeGroup.check(R.id.rbNightModeSystem);
                break;
        }
        // Attached after the initial check, so that check neither stores nor applies a mode.
        nightModeGroup.setOnCheckedChangeListener(this::onNightModeChecked);

        findViewById(R.id.logout).setOnClickListener(view -> logoutProvider());
    }

    private void onNightModeChecked(RadioGroup group, int checkedId) {
        int mode;
        if (checkedId == R.id.rbNightModeYes) {
            mode = AppCompatDelegate.MODE_NIGHT_YES;
        } else if (checkedId == R.id.rbNightModeNo) {
            mode = AppCompatDelegate.MODE_NIGHT_NO;
        } else {
            // Any other checked id falls back to following the system.
            mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        }
        preferenceHelper.setNightMode(mode);
        // setDefaultNightMode applies the mode to the whole app, not just this screen.
        AppCompatDelegate.setDefaultNightMode(mode);
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }
}
