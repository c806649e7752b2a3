package com.jalnoria.eber.driver.helpers;

import android.content.Context;
import android.location.Location;

/**
 * Keeps the driver's latest position where the screens read it: every fix the location service
 * receives is saved as the last latitude and longitude, so the app starts from a recent position
 * even when it was not running.
 */
public class LocationTracker {

    private static final LocationTracker INSTANCE = new LocationTracker();

    private LocationTracker() {
    }

    public static LocationTracker getInstance() {
        return INSTANCE;
    }

    public void track(Location location, PreferenceHelper preferenceHelper, Context context) {
        // The location must not be null. Each call overwrites the previous position, so only the
        // latest is kept.
        preferenceHelper.saveLatitude(location.getLatitude());
        preferenceHelper.saveLongitude(location.getLongitude());
    }
}
