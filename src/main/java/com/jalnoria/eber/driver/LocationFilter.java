/*
 * Accepts or rejects incoming location fixes. The first fix must lie within maxTargetDistance
 * metres of a target location. Each later fix is compared with the last accepted one and rejected
 * if it implies a speed above maxSpeed metres per second or a move of less than minMoveDistance
 * metres. Only accepted fixes update the stored location and time, so every check is made against
 * the last accepted fix.
 */
package com.jalnoria.eber.driver;

import android.location.Location;
import android.util.Log;

import com.jalnoria.eber.driver.helpers.PreferenceHelper;

public class LocationFilter {
    private final Location targetLocation;
    private final float minMoveDistance, maxTargetDistance, maxSpeed;
    private Location lastLocation;
    /**
     * Seconds since the epoch cast to int; 0 means no fix has been accepted yet.
     */
    private int lastUpdateTime;

    public LocationFilter(Location target, float minMovementDistance, float maxDistanceToTarget, float maxVelocity) {
        targetLocation = target;
        maxTargetDistance = maxDistanceToTarget;
        minMoveDistance = minMovementDistance;
        maxSpeed = maxVelocity;

        lastLocation = null;
        lastUpdateTime = 0;

    }

    public static LocationFilter fromUserPreferences(PreferenceHelper preferenceHelper) {
        // A latitude or longitude of exactly 0 is treated as unset; no filter is built and the
        // caller gets null.
        if (preferenceHelper.getLatitudeUser() == 0 || preferenceHelper.getLongitudeUser() == 0) {
            Log.e(LocationFilter.class.getSimpleName(), "preferenceHelper getlatitudeUser or getLongitudeUser are invalid");
            return null;
        }
        Location target = new Location("user_target");
        target.setLatitude(preferenceHelper.getLatitudeUser());
        target.setLongitude(preferenceHelper.getLongitudeUser());
        // Thresholds: 20 m minimum move, 60000 m maximum distance from the target for the first
        // fix, and 70 m/s maximum speed.
        return new LocationFilter(target, 20f, 60000, 70);
    }

    public boolean isValidUpdate(Location newLocation) {
        // Time is kept in whole seconds, so two fixes in the same second give dt 0. v is then
        // infinite and rejected as too fast, or NaN when dl is 0, which then fails the dl check.
        int currentUpdateTime = (int) (System.currentTimeMillis() / 1000);
        if (lastUpdateTime == 0 || lastLocation == null) {
            Log.i(LocationFilter.class.getSimpleName(), "first call");
            float distanceToTarget = targetLocation.distanceTo(newLocation);
            if (distanceToTarget > maxTargetDistance) {
                Log.i(LocationFilter.class.getSimpleName(), "too fare away from target");
                return false;
            }
        } else {
            // Example: a fix 500 m from the last accepted one, 10 s later, gives v 50, which is
            // under 70, and dl is over 20, so it is accepted; 1000 m in 10 s gives 100 and is
            // rejected.
            int dt = Math.abs(currentUpdateTime - lastUpdateTime);
            float dl = newLocation.distanceTo(lastLocation);
            float v = dl / dt;
            Log.i(LocationFilter.class.getSimpleName(), String.format("dt: %d dl: %f v:%f", dt, dl, v));

            if (v > maxSpeed) {
                Log.i(LocationFilter.class.getSimpleName(), "too fast speed");
                return false;
            }
            if (dl < minMoveDistance) {
                Log.i(LocationFilter.class.getSimpleName(), "too small dl");
                return false;
            }
        }
        // Rejected fixes return earlier and never reach this update.
        lastLocation = newLocation;
        lastUpdateTime = currentUpdateTime;
        return true;
    }
}
