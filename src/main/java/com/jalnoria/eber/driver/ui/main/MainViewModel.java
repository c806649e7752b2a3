/*
 * Android view model that keeps the application and calls PreferenceHelper.getInstance with it at
 * creation; it exposes nothing else.
 */
package com.jalnoria.eber.driver.ui.main;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.jalnoria.eber.driver.helpers.PreferenceHelper;

public final class MainViewModel extends AndroidViewModel {
    private final Application application;

    public MainViewModel(Application application) {
        super(application);
        this.application = application;
        PreferenceHelper.getInstance(this.application);
    }
}
