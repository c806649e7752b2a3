package com.jalnoria.eber.driver;

import android.app.Application;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.provider2.AppContainer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class MyApplication extends Application {

    /**
     * This is set once at the end of onCreate. Callers before that point, or after onCreate threw,
     * get null.
     */
    private static AppContainer appComponent;

    public static AppContainer getAppComponent() {
        return appComponent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A Firebase init failure is only logged, so startup continues without Firebase or
        // Crashlytics.
        try {
            FirebaseOptions option = new FirebaseOptions.Builder()
                    .setProjectId("YOUR_FIREBASE_PROJECT_ID")
                    .setApplicationId("1:000000000000:android:0000000000000000")
                    .setApiKey("AIza00000000000000000000000000000000000")
                    .build();
            FirebaseApp.initializeApp(this, option);
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        } catch (Exception e) {
            Log.e(MyApplication.class.getSimpleName(), e.getMessage());
        }
        int mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
        // The stored value is applied only if it is one of the three known modes. Any other value
        // leaves AppCompat's default untouched.
        mode = PreferenceHelper.getInstance(this).getNightMode(mode);
        switch (mode) {
            case AppCompatDelegate.MODE_NIGHT_YES:
            case AppCompatDelegate.MODE_NIGHT_NO:
            case AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM:
                AppCompatDelegate.setDefaultNightMode(mode);
                break;
            default:
        }
        // This is built last, after the night mode is applied, so getAppComponent returns null
        // until this line runs.
        appComponent = new AppContainer(this);
    }
}
