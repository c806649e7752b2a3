package com.jalnoria.eber.driver.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Gets the device's position from the fused location provider for the map screen and the location
 * service. While updates run, every new fix goes to the listener. Without a location permission no
 * updates are requested and the last known location is null.
 */
public class LocationClient {

    /**
     * Request code of the system dialog that asks to turn location on; its result comes back
     * through onLocationSettingsResult.
     */
    private static final int REQUEST_LOCATION_SETTINGS = 1080;

    private final Context context;
    private final FusedLocationProviderClient fusedClient;
    private final LocationRequest locationRequest;
    private LocationListener locationListener;
    private boolean connected;
    private boolean updating;

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationListener != null && locationResult != null) {
                // Only the newest fix of a batch reaches the listener.
                locationListener.onLocationChanged(locationResult.getLastLocation());
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        fusedClient = LocationServices.getFusedLocationProviderClient(context);
        // Updates come about every 5 seconds and never faster than every 2 seconds, even when the
        // provider has fixes sooner.
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(5000)
                .setFastestInterval(2000);
    }

    public void setLocationListener(LocationListener locationListener) {
        this.locationListener = locationListener;
    }

    /**
     * Starts the updates and tells the listener once that the client is connected. Connecting an
     * already connected client does nothing.
     */
    public void connect() {
        if (connected) {
            return;
        }
        // The client counts as connected even when startUpdates does nothing for lack of
        // permission. A later startUpdates then begins the updates.
        connected = true;
        startUpdates();
        if (locationListener != null) {
            locationListener.onConnected(null);
        }
    }

    /**
     * Connects, and first checks that the device's location settings allow the updates; when they
     * do not, the system asks the user to turn location on.
     */
    public void connect(Activity activity) {
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .build();
        // The check runs asynchronously and connect() below does not wait for it. Updates can
        // therefore start before location is turned on.
        LocationServices.getSettingsClient(activity).checkLocationSettings(settingsRequest)
                .addOnFailureListener(activity, e -> {
                    if (e instanceof ResolvableApiException) {
                        // If the dialog cannot be sent, the updates stay as connect() left them.
                        try {
                            ((ResolvableApiException) e).startResolutionForResult(activity,
                                    REQUEST_LOCATION_SETTINGS);
                        } catch (IntentSender.SendIntentException ignored) {
                        }
                    }
                });
        connect();
    }

    /**
     * Called when the user has answered the turn-location-on dialog; starts the updates if they
     * are not running yet.
     */
    public void onLocationSettingsResult() {
        // This does nothing while updates already run or while the permission is missing.
        startUpdates();
    }

    public void disconnect() {
        stopUpdates();
        connected = false;
    }

    public void startUpdates() {
        if (updating || !hasLocationPermission(context)) {
            return;
        }
        // The callback runs on the main looper, so the listener is called on the main thread.
        fusedClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        // This flag keeps the callback from being registered twice.
        updating = true;
    }

    public void stopUpdates() {
        if (!updating) {
            return;
        }
        fusedClient.removeLocationUpdates(locationCallback);
        updating = false;
    }

    /**
     * Hands the last known location to the listener, or null when there is none, when the
     * permission is missing or when the provider fails.
     */
    public void getLastKnownLocation(Context context, OnSuccessListener<Location> listener) {
        // The check uses the context passed here, not the one given to the constructor.
        if (!hasLocationPermission(context)) {
            listener.onSuccess(null);
            return;
        }
        fusedClient.getLastLocation()
                .addOnSuccessListener(listener)
                .addOnFailureListener(e -> listener.onSuccess(null));
    }

    private static boolean hasLocationPermission(Context context) {
        // Either fine or coarse location is enough.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public interface LocationListener {
        void onLocationChanged(Location location);

        /**
         * The client is connected; the bundle carries no hint and is null.
         */
        void onConnected(Bundle bundle);
    }
}
