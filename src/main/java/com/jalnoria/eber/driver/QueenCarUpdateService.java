/*
 * Runs as a foreground service that collects device location fixes, smooths them, and reports them
 * to the server every few seconds while the driver is online. A location client delivers raw fixes
 * to onLocationChanged, which keeps them in currentLocation after Kalman filtering. Once the
 * client connects, a single-thread scheduler posts a message every five seconds to a Handler, and
 * each message refreshes the status notification, may toggle online status, and sends either a
 * trip or an idle location payload. Trip points are buffered in LocationStorage under a location
 * unique id until the server acknowledges them. The expected order is onCreate, then
 * onStartCommand, which connects the client, then onConnected, which starts the schedule.
 */
package com.jalnoria.eber.driver;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.models.responsemodels.ProviderLocationResponse;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.helpers.ErrorLogger;
import com.jalnoria.eber.driver.helpers.LocationClient;
import com.jalnoria.eber.driver.helpers.LocationKalmanFilter;
import com.jalnoria.eber.driver.helpers.LocationStorage;
import com.jalnoria.eber.driver.helpers.LocationTracker;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;
import com.jalnoria.eber.driver.network.ResponseChecker;
import com.jalnoria.eber.driver.ui.main.MainDrawerActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.queencar.driver.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives raw fixes through onLocationChanged and the connection event through onConnected, both
 * from LocationClient.
 */
public class QueenCarUpdateService extends Service implements LocationClient.LocationListener {

    /**
     * Returned from onBind so clients in the same process can reach this instance and call
     * sendTripLocation.
     */
    private final LocalBinder binder = new LocalBinder();
    private PreferenceHelper preferenceHelper;
    private LocationClient locationClient;
    private CancelReceiver mReceiver;
    /**
     * Holds the latest fix; updateLocation overwrites its coordinates and accuracy with
     * Kalman-filtered values in place, so after a tick it no longer holds the raw reading.
     */
    private Location currentLocation;
    int startPointCount = 0;
    private LocationKalmanFilter kalmanFilter;
    private LocationStorage locationStorage;

    /**
     * Filled from the first saved fix only, because saveLastLocation copies into it only while
     * firstLocation is true; bearings and the 5 m movement check are measured against it.
     */
    private Location previousLocation;
    /**
     * Counter that appears only in log messages for resent batches.
     */
    int previousRequestCount = 0;

    /**
     * Counts unsuccessful location replies; starting at 10 with a threshold of 50, the first
     * resend comes after 41 of them (11, 12, ... 51).
     */
    int failureCount = 10;
    /**
     * Lets saveLastLocation copy a fix into previousLocation just once per service instance.
     */
    boolean firstLocation = true;
    private Handler handler;
    /**
     * Set when the handler switched the driver offline on its own, so the same handler can switch
     * back online once permissions and GPS return; onStartCommand resets it.
     */
    boolean autoOffline = false;

    /**
     * Every raw fix received during the service's lifetime; the whole list is rewritten to shared
     * preferences on each new fix.
     */
    ArrayList<LatLng> latLngList=new ArrayList<>();

    private ScheduledExecutorService executor;
    /**
     * Guards startSchedule against creating a second executor if onConnected fires again.
     */
    private boolean scheduleRunning = false;
    /**
     * Built lazily from preferences for trip updates and cleared on each idle tick, so the next
     * trip rebuilds it from the preference values current at that time.
     */
    private LocationFilter locationChecker;


    /**
     * False while an upload started by a tick is in flight; its response or failure callback sets
     * it back to true, so ticks never start a second trip or idle upload meanwhile.
     */
    private boolean requestReady = true;

    /**
     * Bearing in degrees from begin to end as given by Location.bearingTo; 0 when either is null,
     * for example before any fix has been saved.
     */
    private float getBearing(Location begin, Location end) {
        float bearing = 0f;
        if (begin != null && end != null) {
            bearing = begin.bearingTo(end);
        }
        return bearing;

    }

    /**
     * Handles the server reply to a location upload. It re-arms requestReady and records the first
     * saved fix. On success during a trip it clears the stored points for the id named in the
     * reply and advances the local id, so points saved after id 4 go under 5; outside a trip it
     * clears all stored points. Trip distance and time come from the server and are copied into
     * CurrentTrip before the trip display is refreshed.
     */
    void handleLocationResponse(ProviderLocationResponse providerLocationResponse) {
        requestReady = true;
        saveLastLocation(currentLocation);

        if (providerLocationResponse.isSuccess()) {
            if (preferenceHelper.isTripActive()) {
                locationStorage.clear(providerLocationResponse
                        .getLocationUniqueId());
                // The new id is the stored id plus one, not the id from the reply.
                int id = preferenceHelper.getLocationUniqueId() + 1;
                preferenceHelper.setLocationUniqueId(id);
            } else {
                locationStorage.clear();
            }

            CurrentTrip currentTrip = CurrentTrip.getInstance();
            currentTrip.setTotalDistance(providerLocationResponse.getTotalDistance());
            currentTrip.setTotalTime(providerLocationResponse.getTotalTime());

            AppUtils.refreshTripInfo();
        } else {
            // A reply the server marks unsuccessful counts toward the resend threshold.
            failureCount++;


            if (preferenceHelper.isTripActive() &&
                    !TextUtils.isEmpty(preferenceHelper.getTripId())) {
                // Each time the count passes 50 it resets to 0, so later resends come after 51
                // further unsuccessful replies.
                if (failureCount > 50) {
                    failureCount = 0;
                    sendPreviousLocation(preferenceHelper.getTripId(), providerLocationResponse
                            .getLocationUniqueId());
                }
            }
            ErrorLogger.log("UPDATE_LOCATION_WHEN_TRIP", failureCount + "");
        }

    }

    /**
     * Resends the points stored under the given id together with the current fix. It does nothing
     * when there is no fix or nothing is stored for that id. It neither checks nor clears
     * requestReady; a successful reply goes through handleLocationResponse like the other uploads.
     */
    private void sendPreviousLocation(String tripId, int locationUniqueId) {
        ErrorLogger.log("providerLocation", "beforeCurrentLocationPrevious");
        if (currentLocation != null &&
                locationStorage.getLocation(locationUniqueId).length() != 0) {
            saveLastLocation(currentLocation);
            ErrorLogger.log("UPDATE_LOCATION_WHEN_TRIP", currentLocation.getLatitude() + " "
                    + currentLocation.getLongitude() + " " + currentLocation.getBearing());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("provider_id", preferenceHelper.getProviderId());
                jsonObject.put("token", preferenceHelper.getToken());
                jsonObject.put("latitude",
                        String.valueOf(currentLocation.getLatitude()));
                jsonObject.put("longitude",
                        String.valueOf(currentLocation.getLongitude()));
                jsonObject.put("bearing", getBearing(previousLocation,
                        currentLocation));
                jsonObject.put("trip_id", tripId);
                jsonObject.put("location_unique_id", locationUniqueId);
                jsonObject.put("location",
                        locationStorage.getLocation(locationUniqueId));
                ErrorLogger.log("providerLocation", "previous = " + previousRequestCount++);
                ApiClient.getRetrofit().create(ApiService.class)
                        .updateLocation(ApiClient.toJsonBody(jsonObject))
                        .enqueue(new Callback<ProviderLocationResponse>() {
                            @Override
                            public void onResponse(Call<ProviderLocationResponse> call,
                                                   Response<ProviderLocationResponse> response) {
                                // A response that fails the checker re-arms requestReady without
                                // changing failureCount.
                                if (ResponseChecker.getInstance().isSuccessful(response)) {

                                    handleLocationResponse(response.body());
                                } else {
                                    requestReady = true;
                                }
                                ErrorLogger.log("providerLocation", "providerPreviousLocationWhenTrip = " +
                                        previousRequestCount++);
                            }

                            @Override
                            public void onFailure(Call<ProviderLocationResponse> call,
                                                  Throwable throwable) {

                                ErrorLogger.log("UPDATE_SERVICE", throwable);
                            }

                        });
            } catch (JSONException exception) {
                ErrorLogger.log("UPDATE_SERVICE", exception);
            }
        }

    }

    /**
     * Asks the server to set the driver's active flag to 1 or 0. Only a successful reply changes
     * the stored online status, which the handler reads on later ticks; it then broadcasts the
     * change inside the app and refreshes the notification. A network failure or a JSON error
     * stops the service.
     */
    private void updateOnlineStatus(final boolean isActive) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("provider_id", preferenceHelper.getProviderId());
            jsonObject.put("token", preferenceHelper.getToken());
            jsonObject.put("is_active", isActive ? 1 : 0);

            Call<IsSuccessResponse> call = ApiClient.getRetrofit().create(ApiService.class)
                    .toggleState(ApiClient.toJsonBody(jsonObject));
            call.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call,
                                       Response<IsSuccessResponse> response) {
                    if (ResponseChecker.getInstance().isSuccessful(response)) {
                        if (response.body() != null) {
                            IsSuccessResponse isSuccessResponse = response.body();
                            if (isSuccessResponse.isSuccess()) {
                                preferenceHelper
                                        .setOnlineStatus(isSuccessResponse.getIsActive());
                                // The action is set both in the constructor and by setAction;
                                // receivers filter on this string.
                                Intent intent = new Intent("eber.provider.ACTION_ONLINE_DID_CHANGE")
                                        .setAction("eber.provider.ACTION_ONLINE_DID_CHANGE");
                                sendBroadcast(intent);
                                showNotification("");
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    stopService();
                }
            });
        } catch (JSONException exception) {
            ErrorLogger.log(QueenCarUpdateService.class.getSimpleName(), exception);
            stopService();
        }
    }

    /**
     * Builds the text line by line: online or offline, then at most one warning chosen in the
     * order GPS off, no location permission, background location missing while the app is
     * backgrounded, then either the given content or, when online with a fix, the current time and
     * speed.
     */
    private Notification buildNotification(String content) {
        boolean isOnline = preferenceHelper.getOnlineStatus() == 1;
        StringBuilder stringBuilder = new StringBuilder();
        if (isOnline) {
            stringBuilder.append(getString(R.string.online)).append(" ");
            stringBuilder.append("\n");
        } else {
            stringBuilder.append(getString(R.string.text_off_line)).append(" ");
            stringBuilder.append("\n");
        }
        if (!AppUtils.isGpsEnabled(this)) {
            stringBuilder.append(getString(R.string.msg_gps_enable));
            stringBuilder.append("\n");
        } else if (!hasLocationPermission()) {
            stringBuilder.append(getString(R.string.missing_geo_permission));
            stringBuilder.append("\n");
        } else if (isAppInBackground() && !hasBackgroundPermission()) {
            stringBuilder.append(getString(R.string.background_mode_is_disabled));
            stringBuilder.append("\n");
        }
        if (content != null && !content.isEmpty()) {
            stringBuilder.append(content);
        } else if (currentLocation != null && isOnline) {
            stringBuilder.append(new SimpleDateFormat("HH:mm:ss",
                    Locale.getDefault()).format(new Date())).append(" - ")
                    .append(getString(R.string.last_location_update)).append(" ").append("\n");
            // Location speed is in metres per second, so multiplying by 3.6 gives km/h; 10 m/s
            // shows as "36.00 km/h". Locale.US keeps a dot as the decimal separator.
            stringBuilder.append(String.format(Locale.US, "%.2f km/h",
                    currentLocation.getSpeed() * 3.6));
        }

        final Intent resultIntent = new Intent(getApplicationContext(), MainDrawerActivity.class);
        NotificationManager mNotificationManager
                = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; the same id is used on every build, so all updates
        // land in one channel.
        String channelId = "QueenCarUpdateService_1000175";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.app_name);
            NotificationChannel notificationChannel =
                    new NotificationChannel(channelId,
                            channelName, NotificationManager.IMPORTANCE_LOW);
            // Low importance with no sound and no badge, since this notification is refreshed on
            // every tick.
            notificationChannel.setSound(null, null);
            notificationChannel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        // Tapping the notification opens MainDrawerActivity with its declared parent activities
        // behind it; FLAG_UPDATE_CURRENT makes later builds update the same PendingIntent.
        final TaskStackBuilder stackBuilder =
                TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainDrawerActivity.class);

        stackBuilder.addNextIntent(resultIntent);
        final PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder mBuilder;
        mBuilder = new Notification.Builder(this);
        mBuilder.setSmallIcon(getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                        getNotificationIcon()))
                .setContentTitle(getResources().getString(R.string.msg_service))
                .setStyle(new Notification.BigTextStyle().bigText(stringBuilder.toString()))
                .setContentText(stringBuilder.toString())
                .setPriority(Notification.PRIORITY_LOW)
                .setContentIntent(resultPendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId(channelId);
        }
        // Category and accent colour are applied only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setCategory(Notification.CATEGORY_SERVICE);
            mBuilder.setColor(getResources().getColor(R.color.color_primary_accent));
        }


        mBuilder.setAutoCancel(false);
        return mBuilder.build();
    }

    /**
     * Without coarse or fine location permission it posts a warning under a separate notification
     * id and stops the service. Otherwise it connects the location client, whose onConnected
     * starts the schedule, and only warns when background location is missing.
     */
    private void showPermissionWarning() {
        if (!hasLocationPermission()) {
            NotificationManager mNotificationManager
                    = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                mNotificationManager.notify(2688, buildNotification(getString(R.string.missing_geo_permission)));
            }
            stopService();
        } else {
            locationClient.connect();

            if (!hasBackgroundPermission()) {
                NotificationManager mNotificationManager
                        = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (mNotificationManager != null) {
                    mNotificationManager.notify(2688, buildNotification(getString(R.string.background_mode_is_disabled)));
                }
            }
        }
    }

    /**
     * Runs the fix through the Kalman filter and writes the smoothed latitude, longitude and
     * accuracy into currentLocation, keeping the raw speed. Callers mostly pass currentLocation
     * itself, so filtering happens in place; if currentLocation is null the given object becomes
     * it and is then modified. A null argument changes nothing.
     */
    private void updateLocation(@Nullable Location location) {
        if (location == null)
            return;
        if (currentLocation == null)
            currentLocation = location;

        kalmanFilter.update(location.getLatitude(), location.getLongitude(),
                location.getAccuracy(), location.getTime());
        currentLocation.setLatitude(kalmanFilter.getLatitude());
        currentLocation.setLongitude(kalmanFilter.getLongitude());
        currentLocation.setSpeed(location.getSpeed());
        currentLocation.setAccuracy(kalmanFilter.getAccuracy());
    }

    /**
     * Exact coordinate equality, so a fix that differs by any amount counts as new.
     */
    private boolean isSameLocation(Location lastLoc, Location currentLoc) {
        return (lastLoc.getLongitude() == currentLoc.getLongitude())
                && (lastLoc.getLatitude() == currentLoc.getLatitude());
    }

    /**
     * Invoked from CancelReceiver; removes the notification with id 2017.
     */
    private void cancelNotification() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(2017);
    }

    /**
     * Copies the fix into previousLocation only on the first call; later calls do nothing, so
     * previousLocation stays at that first fix.
     */
    private void saveLastLocation(@Nullable Location location) {
        if (firstLocation) {
            firstLocation = false;
            if (previousLocation == null) {
                previousLocation = new Location("lastLocation");
                Log.d("updateLocationService","" + previousLocation.getLatitude());
            }
            previousLocation.set(location);

        }
    }


    /* Send location of provider to server when provider in trip*/
    private void sendLocationUpdate(String tripId) {
        // The checker is built once per trip from preferences and may be null, in which case
        // nothing is sent on this tick.
        if (locationChecker == null) locationChecker = LocationFilter.fromUserPreferences(preferenceHelper);

        if (locationChecker == null) return;

        // Fixes the checker rejects are dropped before filtering or storing.
        if (!locationChecker.isValidUpdate(currentLocation)) {
            return;
        }

        // Filters currentLocation in place again, so a fix that stays current is smoothed once
        // more on each tick.
        updateLocation(currentLocation);
        // hasMovedEnough returns false without a fix, so the body only runs with currentLocation
        // set and more than 5 m from previousLocation; a fix 3 m away is skipped.
        if ((currentLocation != null || locationStorage.getLocation() != null) &&
                hasMovedEnough()) {
            ErrorLogger.log("UPDATE_LOCATION_WHEN_TRIP", currentLocation.getLatitude() + " "
                    + currentLocation.getLongitude() + " " + currentLocation.getBearing());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("provider_id", preferenceHelper.getProviderId());
                jsonObject.put("token", preferenceHelper.getToken());
                jsonObject.put("latitude",
                        String.valueOf(currentLocation.getLatitude()));
                jsonObject.put("longitude",
                        String.valueOf(currentLocation.getLongitude()));
                jsonObject.put("bearing", getBearing(previousLocation,
                        currentLocation));
                jsonObject.put("trip_id", tripId);
                // Outside an active trip the id is sent as 0.
                jsonObject.put("location_unique_id",
                        preferenceHelper.isTripActive() ? preferenceHelper.getLocationUniqueId()
                                : 0);

                // Online: the fix is appended to storage under the current id and the whole stored
                // batch is sent as "location", so points buffered while offline go out with it.
                if (AppUtils.isInternetConnected(this)) {
                    saveLastLocation(currentLocation);
                    locationStorage.save(String.valueOf(currentLocation.getLatitude()),
                            String.valueOf(currentLocation.getLongitude()),
                            preferenceHelper.getLocationUniqueId());
                    jsonObject.put("location", locationStorage.getLocation());
                    ErrorLogger.log("IsRequest", requestReady + "");
                    // If a tick upload is still pending, the point just stays in storage and goes
                    // out with a later batch.
                    if (requestReady) {

                        if (locationStorage.getLocation().length() != 0) {
                            ApiClient.getRetrofit().create(ApiService.class)
                                    .updateLocation(ApiClient.toJsonBody(jsonObject))
                                    .enqueue(new Callback<ProviderLocationResponse>() {
                                        @Override
                                        public void onResponse(Call<ProviderLocationResponse>
                                                                       call, Response<ProviderLocationResponse> response) {
                                            if (ResponseChecker.getInstance().isSuccessful(response)) {
                                                handleLocationResponse(
                                                        response.body());
                                            } else {
                                                requestReady = true;
                                            }
                                        }

                                        @Override
                                        public void onFailure(
                                                Call<ProviderLocationResponse> call,
                                                Throwable throwable) {
                                            ErrorLogger.log("UPDATE_SERVICE", throwable);
                                            requestReady = true;

                                        }
                                    });
                            // Cleared after enqueueing; the callbacks set it back, either directly
                            // or through handleLocationResponse.
                            requestReady = false;
                        }
                    }
                } else if (!TextUtils.isEmpty(tripId) && (previousLocation == null
                        || !isSameLocation(previousLocation, currentLocation))) {
                    // Offline during a trip the point is only buffered, and only when it differs
                    // from previousLocation, so a later online tick sends it.
                    locationStorage.save(String.valueOf(currentLocation.getLatitude()),
                            String.valueOf(currentLocation.getLongitude()),
                            preferenceHelper.getLocationUniqueId());
                    saveLastLocation(currentLocation);
                }

            } catch (JSONException exception) {
                ErrorLogger.log("UPDATE_SERVICE", exception);
            }
        }
    }

    /**
     * Lollipop and later use the notiicon drawable; older versions use the launcher icon.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.notiicon : R.mipmap.ic_launcher;
    }

    /**
     * Uses the id given to startForeground, so this replaces the text of the foreground
     * notification.
     */
    private void showNotification(String content) {
        NotificationManager notificationManager
                = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(2687, buildNotification(content));
        }
    }


    /**
     * Every bind returns the same LocalBinder.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Gives same-process clients a direct reference to the running service.
     */
    public class LocalBinder extends Binder {
        public QueenCarUpdateService getService() {
            return QueenCarUpdateService.this;
        }
    }

    /**
     * Sets up storage, the location client, preferences and the cancel receiver, then goes
     * foreground at once with a tracking message. The Handler created here takes the main thread's
     * looper, so the scheduled work runs on the main thread rather than on the executor thread.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        locationStorage=new LocationStorage(this);
        locationClient = new LocationClient(this);
        locationClient.setLocationListener(this);
        preferenceHelper=PreferenceHelper.getInstance(this);
        mReceiver = new CancelReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("eber.provider.ACCEPT_NOTIFICATION");
        intentFilter.addAction("eber.provider.CANCEL_NOTIFICATION");
        registerReceiver(mReceiver, intentFilter);

        // One filter instance serves every fix, so its state carries across ticks and fixes.
        kalmanFilter = new LocationKalmanFilter(25.0F);
        // Posted under 2687, the same id showNotification later refreshes.
        startForeground(2687, buildNotification(getString(R.string.we_track_your_location)));


        // Each message is one tick. Without a token the service stops. Otherwise the notification
        // is refreshed, online status may be toggled, and a location is sent when there is a fix
        // and the driver is online and logged in.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (preferenceHelper.getToken()!=null) {
                    showNotification("");
                    // Only outside a trip and while backgrounded: missing background permission,
                    // location permission or GPS switches an online driver offline and sets
                    // autoOffline; when all three are back, only a driver switched off this way is
                    // put back online.
                    if (isAppInBackground() && !preferenceHelper.isTripActive()) {
                        if (hasBackgroundPermission() && hasLocationPermission() &&
                                AppUtils.isGpsEnabled(QueenCarUpdateService.this)) {
                            if (autoOffline) {
                                autoOffline = false;
                                updateOnlineStatus(true);
                            }
                        } else if (preferenceHelper.getOnlineStatus() == 1) {
                            autoOffline = true;
                            updateOnlineStatus(false);
                        }
                    }
                    // This reads the stored status; an updateOnlineStatus call from this tick
                    // changes it only when its reply arrives, so this tick may still send.
                    if (currentLocation != null && preferenceHelper.getOnlineStatus() == 1 &&
                            preferenceHelper.isLoggedIn()) {
                        if (preferenceHelper.isTripActive()) {

                            sendLocationUpdate(preferenceHelper.getTripId());
                        } else {
                            // Cleared so the next trip tick rebuilds the checker from current
                            // preferences.
                            locationChecker = null;
                            sendIdleLocation();
                        }
                    }

                } else {
                    stopService();
                }
            }
        };
    }

    /**
     * stopSchedule may wait up to 120 seconds on this thread for the executor to end.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        ErrorLogger.log("UPDATE_SERVICE", "ServiceStop");
        stopSchedule();
        locationClient.disconnect();
    }

    /**
     * Runs on every start request. START_STICKY asks the system to recreate the service after it
     * is killed, which checks permissions and connects again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        showPermissionWarning();
        autoOffline = false;
        return START_STICKY;
    }

    /**
     * Registered in onCreate for both the accept and the cancel action; only cancel is handled,
     * and an accept broadcast matches no case.
     */
    private class CancelReceiver extends BroadcastReceiver {

        //handles the broadcast message sent to the service
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "eber.provider.CANCEL_NOTIFICATION":
                    cancelNotification();
                    break;
            }
        }
    }

    /**
     * Background location is a separate permission only from Android Q; earlier versions treat it
     * as granted.
     */
    private boolean hasBackgroundPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int backgroundPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            return backgroundPermission == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Either coarse or fine permission is enough.
     */
    private boolean hasLocationPermission() {
        int coarsePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        int finePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return coarsePermission == PackageManager.PERMISSION_GRANTED
                || finePermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The app counts as in background unless its process is in the foreground, that is one of its
     * activities is on screen.
     */
    private boolean isAppInBackground() {
        return !AppUtils.isAppInForeground(this);
    }

    /**
     * Sends the current filtered fix with an empty trip id and id 0 on each tick while online
     * without a trip, with no movement check and no use of LocationStorage. The location field
     * holds a single point as a nested array, [[lat, lng, millis]]. It honours requestReady the
     * same way trip updates do.
     */
    private void sendIdleLocation() {
        updateLocation(currentLocation);
        if (currentLocation != null) {
            saveLastLocation(currentLocation);
            ErrorLogger.log("UPDATE_LOCATION_NO_TRIP", currentLocation
                    .getLatitude() + " " + currentLocation.getLongitude() + " "
                    + currentLocation.getBearing());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("provider_id", preferenceHelper.getProviderId());
                jsonObject.put("token", preferenceHelper.getToken());
                jsonObject.put("latitude",
                        String.valueOf(currentLocation.getLatitude()));
                jsonObject.put("longitude",
                        String.valueOf(currentLocation.getLongitude()));
                jsonObject.put("bearing", getBearing(previousLocation, currentLocation));
                jsonObject.put("trip_id", "");
                jsonObject.put("location_unique_id", 0);

                JSONArray jsonArray = new JSONArray();
                jsonArray.put(currentLocation.getLatitude());
                jsonArray.put(currentLocation.getLongitude());
                jsonArray.put(System.currentTimeMillis());
                jsonObject.put("location", new JSONArray().put(jsonArray));

                ErrorLogger.log("IsRequest", requestReady + "");
                if (requestReady) {
                    ApiClient.getRetrofit().create(ApiService.class)
                            .updateLocation(ApiClient.toJsonBody(jsonObject))
                            .enqueue(new Callback<ProviderLocationResponse>() {
                                @Override
                                public void onResponse(Call<ProviderLocationResponse> call,
                                                       Response<ProviderLocationResponse> response) {
                                    if (ResponseChecker.getInstance().isSuccessful(response)) {
                                        handleLocationResponse(
                                                response.body());
                                    } else {
                                        requestReady = true;
                                    }
                                }

                                @Override
                                public void onFailure(
                                        Call<ProviderLocationResponse> call, Throwable t) {
                                    ErrorLogger.log("UPDATE_SERVICE", t);
                                    requestReady = true;
                                }
                            });
                    requestReady = false;
                }

            } catch (JSONException exception) {
                ErrorLogger.log("UPDATE_SERVICE", exception);
            }
        }
    }

    /**
     * True with a fix and either no saved fix or more than 5 m between them; false without a fix.
     */
    private boolean hasMovedEnough() {
        if (currentLocation != null && previousLocation != null) {
            float distance = currentLocation.distanceTo(previousLocation);
            return distance > 5.0F;
        } else if (currentLocation != null && previousLocation == null) {
            return true;
        }
        return false;
    }

    /**
     * Starts one executor that posts a message every 5 seconds, the first at once; the fixed delay
     * is counted from the end of each run. The runnable only posts, so the real work happens on
     * the handler's thread.
     */
    private void startSchedule() {
        try {
            if (!scheduleRunning) {
                Runnable runnable = () -> {
                    Message
                            msg = handler.obtainMessage();
                    handler.sendMessage(msg);
                };
                executor = Executors.newSingleThreadScheduledExecutor();
                executor.scheduleWithFixedDelay(runnable, 0, 5,
                        TimeUnit.SECONDS);
                ErrorLogger.log("UPDATE_SERVICE", "Schedule Start");
                scheduleRunning = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the foreground notification and stops the service; onDestroy then stops the
     * schedule.
     */
    private void stopService() {
        stopForeground(true);
        stopSelf();
    }

    /**
     * Shuts the executor down, waits up to 60 s, forces shutdown and waits another 60 s, logging
     * if it is still running. An exception forces shutdown and restores the thread's interrupt
     * flag. Clearing scheduleRunning lets startSchedule start a new executor later.
     */
    private void stopSchedule() {
        try {
            if (scheduleRunning) {
                ErrorLogger.log("UPDATE_SERVICE", "Schedule Stop");
                executor.shutdown();
                try {
                    if (!executor.awaitTermination(60, TimeUnit.SECONDS)) {
                        executor.shutdownNow();
                        if (!executor.awaitTermination(60, TimeUnit.SECONDS)) {
                            ErrorLogger.log("UPDATE_SERVICE", "Pool did not terminate");
                        }
                    }
                } catch (Exception ie) {
                    ErrorLogger.log("UPDATE_SERVICE", ie);
                    executor.shutdownNow();
                    Thread.currentThread().interrupt();
                }
                scheduleRunning = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by LocationClient with each raw fix. The fix replaces currentLocation, goes to
     * LocationTracker, is appended to latLngList, and the whole list is saved as JSON under
     * "arrayLngLat" in the default shared preferences before the fix is filtered in place. With n
     * points stored, all n are rewritten on each call.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            return;
        }
        currentLocation = location;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        LocationTracker.getInstance().track(currentLocation, preferenceHelper, this);
        Log.w("lokitoL", "lat => " + location.getLatitude() + "long" + location.getLongitude());

        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        latLngList.add(latLng);
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        String json = new Gson().toJson(latLngList);
        prefsEditor.putString("arrayLngLat", json);
        prefsEditor.apply();
        updateLocation(currentLocation);
    }

    /**
     * Public entry for bound clients. It clears all stored points, then fetches the last known
     * location asynchronously and, when online, sends that fix alone as the batch under the
     * current id. It does not touch requestReady; ProviderLocationCallback handles the reply.
     */
    public void sendTripLocation(String tripId) {
        locationStorage.clear();
        locationClient.getLastKnownLocation(this, location -> {
            currentLocation = location;
            updateLocation(currentLocation);
            // The stored points were just cleared: with no fix there is nothing to send.
            if (currentLocation != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("provider_id",
                            preferenceHelper.getProviderId());
                    jsonObject.put("token", preferenceHelper.getToken());
                    jsonObject.put("latitude",
                            String.valueOf(currentLocation.getLatitude()));
                    jsonObject.put("longitude",
                            String.valueOf(currentLocation.getLongitude()));
                    jsonObject.put("bearing",
                            getBearing(previousLocation, currentLocation));
                    jsonObject.put("trip_id", tripId);
                    jsonObject.put("location_unique_id",
                            preferenceHelper.isTripActive() ?
                                    preferenceHelper.getLocationUniqueId() : 0);

                    // With no connection the fix is dropped, not stored.
                    if (AppUtils.isInternetConnected(this)) {
                        locationStorage.save(String.valueOf(currentLocation.getLatitude()),
                                String.valueOf(currentLocation.getLongitude()),
                                preferenceHelper.getLocationUniqueId());
                        jsonObject.put("location",
                                locationStorage.getLocation());
                        ApiClient.getRetrofit().create(ApiService.class)
                                .updateLocation(ApiClient.toJsonBody(jsonObject))
                                .enqueue(new ProviderLocationCallback(this));
                    }
                } catch (JSONException exception) {
                    ErrorLogger.log("UPDATE_SERVICE", exception);
                }
            }
        });
    }

    /**
     * Called once the location client connects. The last known location is requested
     * asynchronously and the schedule starts without waiting for it; ticks send nothing until a
     * fix exists.
     */
    @Override
    public void onConnected(Bundle bundle) {


        ErrorLogger.log("UPDATE_SERVICE", "GoogleApiClient is Connected Successfully");
        locationClient.getLastKnownLocation(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                currentLocation = location;
                if (currentLocation != null) {
                    updateLocation(currentLocation);
                }
            }
        });

        startSchedule();
    }


}
