/*
 * Hosts the driver's main screen: a navigation drawer around one content frame that shows the map,
 * trip, invoice or feedback fragment. On connect, the location client's last fix (or the saved
 * coordinates) is smoothed, and the saved document, approval and trip flags pick the first screen,
 * falling back to asking the server for the trip status. Each later fix flows through
 * onLocationChanged into the Kalman filter and on to one registered listener. A single-thread
 * scheduler posts a tick every 10 s to the main-thread handler for the static tick listener.
 * onStart asks for location permission and starts or stops the background update service, and
 * onStop stops the ticks and location updates. A local ACTION_CANCEL broadcast brings the task
 * forward and shows a trip-cancelled dialog.
 */
package com.jalnoria.eber.driver.ui.main;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.AppBaseActivity;
import com.jalnoria.eber.driver.QueenCarUpdateService;
import com.jalnoria.eber.driver.components.CustomCircularProgressView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.components.c.MessageDialog;
import com.jalnoria.eber.driver.fragment.DialogHostFragment;
import com.jalnoria.eber.driver.fragment.FeedbackFragment;
import com.jalnoria.eber.driver.fragment.InvoiceFragment;
import com.jalnoria.eber.driver.helpers.ErrorLogger;
import com.jalnoria.eber.driver.helpers.HelperFactory;
import com.jalnoria.eber.driver.helpers.ImageFileHelper;
import com.jalnoria.eber.driver.helpers.LocationClient;
import com.jalnoria.eber.driver.helpers.LocationKalmanFilter;
import com.jalnoria.eber.driver.helpers.PermissionHelper;
import com.jalnoria.eber.driver.listeners.ItemClickListener;
import com.jalnoria.eber.driver.listeners.RecyclerTouchListener;
import com.jalnoria.eber.driver.models.responsemodels.TripsResponse;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;
import com.jalnoria.eber.driver.ui.ContactUsActivity;
import com.jalnoria.eber.driver.ui.DocumentActivity;
import com.jalnoria.eber.driver.ui.EarningActivity;
import com.jalnoria.eber.driver.ui.NotificationListActivity;
import com.jalnoria.eber.driver.ui.ProfileActivity;
import com.jalnoria.eber.driver.ui.SettingsActivity.SettingActivity;
import com.jalnoria.eber.driver.ui.TripHistoryActivity;
import com.jalnoria.eber.driver.ui.adapter.DrawerNotificationAdapter;
import com.jalnoria.eber.driver.ui.adapter.EmptyCircularProgressListener;
import com.jalnoria.eber.driver.ui.adapter.PermissionAdapter;
import com.jalnoria.eber.driver.ui.home.MapFragment;
import com.jalnoria.eber.driver.ui.paycash.PayCashActivity;
import com.jalnoria.eber.driver.ui.purchase.PurchaseActivity;
import com.jalnoria.eber.driver.ui.selectVehicleActivity.SelectVehicleActivity;
import com.queencar.driver.R;

import okhttp3.ResponseBody;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainDrawerActivity extends AppBaseActivity implements
        LocationClient.LocationListener {


    public DrawerNotificationAdapter drawerAdapter;
    private MessageDialog tripCancelDialog;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView drawerRecyclerView;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Guards startScheduler and stopScheduler so that only one executor exists between a start and
     * the matching stop.
     */
    public boolean isSchedulerRunning;
    /**
     * Index of the drawer row tapped last; onDrawerClosed turns it into a screen, and
     * onDrawerOpened resets it to 22, a value no case handles.
     */
    private int selectedPosition;
    /**
     * True while the drawer should stay shut. lockDrawer sets it, resetDrawerLock clears it, and
     * unlockDrawer leaves it as it is, so a drawer opened through the unlock view locks again when
     * it closes.
     */
    private boolean isDrawerLocked = false;
    private View unlockDrawerView;
    private Dialog titledProgressDialog;
    private PermissionHelper permissionHelper;
    public LocationClient locationHelper;
    private LocationKalmanFilter locationSmoother;
    public Location lastLocation;
    /**
     * Holds the last fix handed in, overwritten in place with smoothed coordinates by
     * updateLocation; onStop sets it to null.
     */
    public Location currentLocation;
    /**
     * Set to false once the server reports an active trip, and passed to the vehicle screen as
     * isEnable.
     */
    public boolean isNoActiveTrip = true;
    private LocationUpdateListener locationListener;
    private ScheduledExecutorService scheduler;
    /**
     * Created with the no-argument Handler constructor while the activity is built, so ticks and
     * the delayed routing in onConnected run on the main thread's looper.
     */
    private MainHandler handler = new MainHandler();

    public interface TickListener {
        void onTick();
    }

    /**
     * Static, so it is shared by every instance of this activity and outlives any one of them;
     * setTickListener replaces it.
     */
    private static TickListener tickListener;

    public interface LocationUpdateListener {
        void onLocationUpdate(Location location);
    }

    // Forwards each scheduler tick to the registered tick listener
    private static class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (tickListener != null) {
                tickListener.onTick();
            }
        }
    }

    public CurrentTrip currentTrip;

    /**
     * Dismisses and forgets the cancel dialog; a dialog that is not showing is left as it is, and
     * its reference is kept.
     */
    private void dismissTripCancelDialog() {
        if (tripCancelDialog != null && tripCancelDialog.isShowing()) {
            tripCancelDialog.dismiss();
            tripCancelDialog = null;
        }
    }

    /**
     * Posts the provider id and access token to the trips endpoint and picks the content fragment
     * from the reply. A reply that parseTrips accepts marks a trip as active and shows the invoice
     * when isTripEnd is 1, or the trip fragment otherwise. A rejected reply or a network failure
     * shows the map, while a response that fails the success check, or has no body, changes
     * nothing.
     */
    private void fetchTripStatus() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("provider_id", preferenceHelper.getProviderId());
            jsonObject.put("token", preferenceHelper.getAccessToken());
            ApiClient.getRetrofit().create(ApiService.class)
                    .getTrips(ApiClient.toJsonBody(jsonObject)).enqueue(new Callback<TripsResponse>() {
                @Override
                public void onResponse(Call<TripsResponse> call, Response<TripsResponse> response) {
                    // Checked before responseChecker.isSuccessful, so a body carrying error code
                    // 451 logs the driver out whatever that check would decide.
                    if (response.body() != null && response.body().getErrorCode() == 451) {
                        logoutProvider();
                        return;
                    }
                    if (responseChecker.isSuccessful(response)) {
                        if (response.body() != null) {
                            if (responseChecker.parseTrips(response.body())) {
                                isNoActiveTrip = false;
                                if (response.body().getIsTripEnd() == 1) {
                                    showInvoice();
                                } else {
                                    showTripFragment();
                                }
                            } else {
                                showMapFragment();
                                isNoActiveTrip = true;
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<TripsResponse> call, Throwable t) {
                    ErrorLogger.log(MainDrawerActivity.class.getSimpleName(), t);
                    showMapFragment();
                    isNoActiveTrip = true;
                }
            });
        } catch (JSONException e) {
            ErrorLogger.log("MainDrawerActivity", e);
        }
    }

    public void openPayCash() {
        Intent payCashIntent = new Intent(this, PayCashActivity.class);
        startActivity(payCashIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openPurchase() {
        Intent purchaseIntent = new Intent(this, PurchaseActivity.class);
        startActivity(purchaseIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openSelectVehicle() {
        Intent profileIntent = new Intent(this, SelectVehicleActivity.class);
        // The vehicle screen receives isNoActiveTrip as isEnable, so it can tell whether a trip is
        // in progress.
        profileIntent.putExtra("isEnable", isNoActiveTrip);
        startActivity(profileIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openEarnings() {
        Intent earningIntent = new Intent(this, EarningActivity.class);
        startActivity(earningIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openTripHistory() {
        Intent tripIntent = new Intent(this, TripHistoryActivity.class);
        startActivity(tripIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openNotifications() {
        Intent notificationIntent = new Intent(this, NotificationListActivity.class);
        startActivity(notificationIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openProfile() {
        Intent profileIntent = new Intent(this, ProfileActivity.class);
        startActivity(profileIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openSettings() {
        Intent settingIntent = new Intent(this, SettingActivity.class);
        startActivity(settingIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Builds the drawer list and its toggle. A tap only records the row and closes the drawer; the
     * screen itself opens from onDrawerClosed, so each new screen starts only once the drawer has
     * shut.
     */
    private void setupDrawer() {
        drawerAdapter = new DrawerNotificationAdapter(this, 5, 7);
        drawerRecyclerView = findViewById(R.id.listViewDrawer);
        drawerRecyclerView.setAdapter(drawerAdapter);
        layoutManager = new LinearLayoutManager(this);
        drawerRecyclerView.setLayoutManager(layoutManager);

        drawerRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(this,
                drawerRecyclerView,
                new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        selectedPosition = position;
                        // drawerLayout is assigned further down in this method, but taps can only
                        // arrive after setupDrawer returns, so it is set by then.
                        drawerLayout.closeDrawer(Gravity.START);
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                }
        ));

        drawerRecyclerView.addOnItemTouchListener(
                new RecyclerTouchListener(this,
                        drawerRecyclerView,
                        new ItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                selectedPosition = position;
                                drawerLayout.closeDrawer(Gravity.START);
                            }

                            @Override
                            public void onLongItemClick(View view, int position) {

                            }
                        }
                ));

        drawerLayout = findViewById(R.id.DrawerLayout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, 0, 0) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // 22 matches no case in onDrawerClosed, so opening and then closing the drawer
                // without a tap starts nothing.
                selectedPosition = 22;
                drawerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Example: a tap on row 6 stores 6, the drawer closes, and this switch opens
                // earnings; row 4 opens documents with is_click_inside_drawer set to true.
                switch (selectedPosition) {
                    case 6:
                        openEarnings();
                        break;
                    case 3:
                        openTripHistory();
                        break;
                    case 5:
                        openNotifications();
                        break;
                    case 7:
                        openPayCash();
                        break;
                    case 0:
                        openProfile();
                        break;
                    case 9:
                        openSettings();
                        break;
                    case 8:
                        openContactUs();
                        break;
                    case 2:
                        openSelectVehicle();
                        break;
                    case 4:
                        openDocuments(true);
                        break;
                    case 1:
                        openPurchase();
                        break;
                    default:
                        break;
                }
                // A drawer that was locked before the unlock view was tapped locks again here,
                // once it has closed.
                if (isDrawerLocked) {
                    lockDrawer();
                }
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // Matches the toggle icon to the drawer's current open or closed state.
        drawerToggle.syncState();

    }

    /**
     * Sends the access token, the notification id and the platform name to the server. Both
     * callbacks are empty, so neither success nor failure affects the screen.
     */
    private void sendDeviceToken() {
        ApiClient.getRetrofit().create(ApiService.class)
                .updateProviderVersion(preferenceHelper.getAccessToken(),
                        getNotificationId(), "android")
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }


    /**
     * The flag is true when the screen is reached from the drawer and false when onConnected's
     * routing sends the driver there.
     */
    private void openDocuments(boolean isClickInsideDrawer) {
        Intent documentIntent = new Intent(this, DocumentActivity.class);
        documentIntent.putExtra("is_click_inside_drawer", isClickInsideDrawer);
        startActivity(documentIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Method used to check if a service is running
     *
     * @param serviceClass service class
     * @return true if service is running, false otherwise
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (manager != null) {
            // Compares fully qualified class names, so only a service of exactly this class
            // counts, not a subclass.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void showTripFragment() {
        // The tag check stops a second trip fragment from being added while an earlier one is
        // still present, for example when the trip status is fetched again.
        if (getSupportFragmentManager()
                .findFragmentByTag("trip_fragment") == null) {
            showFragment(new DialogHostFragment(),
                    false, true, "trip_fragment");
        }
    }

    /**
     * Unlike unlockDrawer, this records the lock in isDrawerLocked so that onDrawerClosed can
     * restore it.
     */
    public void lockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        unlockDrawerView.setVisibility(View.VISIBLE);
        isDrawerLocked = true;
    }

    public void showTripCancelled() {
        try {
            // Trip data is cleared before any dialog logic, so it is gone even if the dialog is
            // skipped or throws. The early return needs all three conditions at once, so with a
            // dialog showing on a live activity a second dialog is created over it.
            preferenceHelper.clearTripData();
            if (tripCancelDialog != null
                    && tripCancelDialog.isShowing()
                    && isFinishing()) {
                return;
            }
            tripCancelDialog = new MessageDialog(this,
                    getString(R.string.text_trip_cancelled),
                    getString(R.string.message_trip_cancel),
                    getString(R.string.text_ok)) {
                @Override
                public void onClose() {
                    // Going through the helper also sets the field to null once the dialog is
                    // dismissed.
                    dismissTripCancelDialog();
                }
            };
            tripCancelDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered in onCreate for the local ACTION_CANCEL action. It raises this task to the front
     * without counting as a user action, then shows the cancel dialog.
     */
    private BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ActivityManager am = (ActivityManager) getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                am.moveTaskToFront(getTaskId(),
                        ActivityManager.MOVE_TASK_NO_USER_ACTION);
            }
            showTripCancelled();
        }
    };

    /**
     * Uses a fixed delay rather than a fixed rate: the first tick is sent at once and each later
     * one 10 s after the previous run ended. The run only posts a message, so onTick itself
     * executes on the main thread through MainHandler.
     */
    public void startScheduler() {
        if (!isSchedulerRunning) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    Message message = handler.obtainMessage();
                    handler.sendMessage(message);
                }
            }, 0L, 10L, TimeUnit.SECONDS);
            ErrorLogger.log(MainDrawerActivity.class.getSimpleName(), "Schedule Start");
            isSchedulerRunning = true;
        }
    }

    /**
     * Method used to start a service
     */
    @SuppressLint("WrongConstant")
    public void startTripService() {
        // Skipped while the service is running, so repeated onStart calls do not send it a second
        // start intent.
        if (!isServiceRunning(QueenCarUpdateService.class)) {
            Log.d(QueenCarUpdateService.class.getSimpleName(), "startTripStatusService");
            Intent queenCarUpdateService = new Intent(this, QueenCarUpdateService.class);
            queenCarUpdateService.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            queenCarUpdateService.setAction("com.eber.action.startforeground");
            // From Android O a start from here goes through startForegroundService; an exception
            // from it is caught and ignored, leaving the service not started.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    startForegroundService(queenCarUpdateService);
                } catch (Exception ex) {
                }
            } else {
                startService(queenCarUpdateService);
            }
        }
    }

    /**
     * Blocks the calling thread: it waits up to 60 s for the running task, then forces shutdown
     * and waits up to 60 s more, so the worst case is 120 s before isSchedulerRunning turns false.
     */
    public void stopScheduler() {
        if (isSchedulerRunning) {
            ErrorLogger.log(MainDrawerActivity.class.getSimpleName(), "Schedule Stop");
            scheduler.shutdown();
            try {
                if (!scheduler.awaitTermination(60L, TimeUnit.SECONDS)) {
                    scheduler.shutdownNow();

                    if (!scheduler.awaitTermination(60L, TimeUnit.SECONDS))
                        ErrorLogger.log(MainDrawerActivity.class.getSimpleName(),
                                "Pool did not terminate");
                }
            } catch (InterruptedException ie) {
                ErrorLogger.log(MainDrawerActivity.class.getSimpleName(), ie);
                scheduler.shutdownNow();
                // Restores the interrupt flag that the interrupted wait cleared, so code further
                // up the call stack can still see it.
                Thread.currentThread().interrupt();
            }
            isSchedulerRunning = false;
        }
    }

    public void stopTripService() {
        if (isServiceRunning(QueenCarUpdateService.class)) {
            Intent queenCarUpdateService = new Intent(this, QueenCarUpdateService.class);
            stopService(queenCarUpdateService);
        }
    }

    /**
     * isDrawerLocked stays as it was, so a locked drawer locks again in onDrawerClosed;
     * resetDrawerLock clears the flag as well.
     */
    public void unlockDrawer() {
        unlockDrawerView.setVisibility(View.GONE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Returns Location.bearingTo in degrees east of true north, or 0 when either location is null,
     * so a result of 0 can also mean missing data.
     */
    public float bearingBetween(Location currentLocation, Location destinationLocation) {
        float bearing = 0;
        if (currentLocation != null && destinationLocation != null) {
            bearing = currentLocation.bearingTo(destinationLocation);
        }
        ErrorLogger.log("BEARING", String.valueOf(bearing));
        return bearing;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            preferenceHelper.saveLatitude(location.getLatitude());
            preferenceHelper.saveLongitude(location.getLongitude());
        }
        currentLocation = location;
        updateLocation(currentLocation);
        if (locationListener != null) {
            locationListener.onLocationUpdate(location);
        }
    }

    public void setLocationListener(LocationUpdateListener listener) {
        this.locationListener = listener;
    }

    public void setTickListener(TickListener listener) {
        tickListener = listener;
    }

    /**
     * Feeds the fix's coordinates, accuracy and timestamp to the filter, then writes the filter's
     * estimate into this.currentLocation. With no current location, the argument itself is adopted
     * and so is changed in place; otherwise the existing object is updated and the argument is
     * left untouched. locationSmoother must already exist, which onCreate ensures.
     */
    public void updateLocation(Location currentLocation) {
        if (currentLocation == null) {
            return;
        }
        if (this.currentLocation == null) {
            this.currentLocation = currentLocation;
        }
        this.locationSmoother.update(currentLocation.getLatitude(),
                currentLocation.getLongitude(),
                currentLocation.getAccuracy(),
                currentLocation.getTime());
        this.currentLocation.setLatitude(this.locationSmoother.getLatitude());
        this.currentLocation.setLongitude(this.locationSmoother.getLongitude());
        this.currentLocation.setAccuracy(this.locationSmoother.getAccuracy());
    }

    /**
     * Takes a color resource id; from API 23 it is resolved with Context.getColor, and on older
     * versions through Resources.getColor.
     */
    public void setDrawerArrowColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            drawerToggle.getDrawerArrowDrawable().setColor(getColor(color));
        } else {
            drawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(color));
        }
    }

    @Override
    public void onConnected(Bundle savedInstanceState) {
        // Waits 3.5 s before routing, giving the location client time after connect in onCreate.
        // Posted on the activity's handler, so onDestroy drops a routing still waiting.
        handler.postDelayed(() -> {
            locationHelper.getLastKnownLocation(MainDrawerActivity.this, location -> {
                if (location == null) {
                    // With no fix, a location is rebuilt from the last saved latitude and
                    // longitude, so currentLocation is not null when checked below.
                    location = new Location("lastLocation");
                    location.setLatitude(preferenceHelper.getLastLatitude());
                    location.setLongitude(preferenceHelper.getLastLongitude());
                } else {
                    preferenceHelper.saveLatitude(location.getLatitude());
                    preferenceHelper.saveLongitude(location.getLongitude());
                }
                currentLocation = location;
                if (currentLocation != null) {
                    updateLocation(currentLocation);

                    // With every document uploaded, approval and not available goes to map or
                    // documents; otherwise the server decides via fetchTripStatus.
                    if (1 == preferenceHelper.getAllDocumentsUploaded()) {

                        if (1 == preferenceHelper.getIsApproved()
                                && preferenceHelper.getIsProviderAvailable() != 1) {
                            if (1 == preferenceHelper.getIsTripAccepted()) {
                                showMapFragment();
                            } else {
                                openDocuments(false);
                            }
                        } else {
                            fetchTripStatus();
                        }

                    } else {
                        // With a document missing, an accepted trip shows the map; anything else
                        // sends the driver to the document screen.
                        if (1 == preferenceHelper.getIsTripAccepted()) {
                            showMapFragment();
                        } else {
                            openDocuments(false);
                        }
                    }
                }
            });
        }, 3500);
    }

    @Override
    public void onNavigationClick() {
    }

    /**
     * Shows a full-width, non-cancelable progress dialog with no dimming; a call while one is
     * showing returns without changing its title.
     */
    public void showProgress(String title) {
        if (titledProgressDialog != null && titledProgressDialog.isShowing()) {
            return;
        }
        titledProgressDialog = new Dialog(this);
        titledProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        titledProgressDialog.setContentView(R.layout.circuler_progerss_bar);
        MyFontTextView tvTitle = titledProgressDialog.findViewById(R.id.tvTitleProgress);
        CustomCircularProgressView progressView = titledProgressDialog.findViewById(R.id.ivProgressBar);
        // The listener only writes animation events to the log.
        progressView.setProgressListener(new EmptyCircularProgressListener() {

            @Override
            public void onAnimationReset() {
                Log.d("CPV", "onAnimationReset");
            }

            @Override
            public void onProgressUpdateEnd(float value) {
                Log.d("CPV", "onProgressUpdateEnd: " + value);
            }

            @Override
            public void onModeChanged(boolean isIndeterminate) {
                Log.d("CPV", "onModeChanged: " + (isIndeterminate ? "indeterminate" : "determinate"));
            }

            @Override
            public void onProgressUpdate(float currentProgress) {
                Log.d("CPV", "onProgressUpdate: " + currentProgress);
            }
        });
        tvTitle.setText(title);
        progressView.startAnimation();
        titledProgressDialog.setCancelable(false);
        if (titledProgressDialog.getWindow() != null) {
            WindowManager.LayoutParams wmlp = titledProgressDialog.getWindow().getAttributes();
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            titledProgressDialog.getWindow().setAttributes(wmlp);
            titledProgressDialog.getWindow().setDimAmount(0);
        }
        titledProgressDialog.show();
    }

    @Override
    protected void setupFullScreenToolbar() {
        super.setupFullScreenToolbar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1080 goes to the location client's settings handling; every other code goes
        // to the permission helper.
        if (requestCode != 1080) {
            permissionHelper.onActivityResult(requestCode, resultCode, data);
        } else {
            locationHelper.onLocationSettingsResult();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; the exit dialog appears only when the drawer is
        // already closed.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            showExitDialog(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.unlockDrawerView:
                unlockDrawer();
                drawerLayout.openDrawer(Gravity.START);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        // Paired with the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(cancelReceiver,
                new IntentFilter("ACTION_CANCEL"));
        currentTrip = CurrentTrip.getInstance();
        locationHelper = new LocationClient(this);
        locationHelper.setLocationListener(this);
        new ImageFileHelper(this);
        setupFullScreenToolbar();
        setupDrawer();
        // Looked up before any lock or unlock call can run, since both methods change this view's
        // visibility.
        unlockDrawerView = findViewById(R.id.unlockDrawerView);
        unlockDrawerView.setOnClickListener(this);
        locationHelper.connect(this);
        // updateLocation relies on this filter; onConnected reaches it only after its 3.5 s delay.
        locationSmoother = new LocationKalmanFilter(25.0F);
        setDrawerArrowColor(R.color.color_text_contrast);
        permissionHelper = HelperFactory.createPermissionHelper(this, HelperFactory.LOCATION);

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; a destroyed screen handles no more cancels.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelReceiver);
        // Also drops tick messages that are still queued, so no onTick runs after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setConnectivityListener(this);
        setProviderStatusListener(this);
        drawerAdapter.isJordanAccount();
        drawerAdapter.fetchNotificationCount();
    }

    @Override
    protected void onStart() {
        // Each start resends the device token, marks the driver online and asks again for location
        // permission. Denying it calls finishAffinity, which closes this activity and those below
        // it in the task.
        super.onStart();
        sendDeviceToken();
        preferenceHelper.setOnline(true);

        permissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(PermissionAdapter permission) {
                locationHelper.startUpdates();
                // The background update service runs only while the saved service flag is 1 and an
                // access token exists; otherwise the client connects again and any running service
                // is stopped.
                if (1 == preferenceHelper.getIsServiceOn() &&
                        preferenceHelper.getAccessToken() != null) {
                    startTripService();
                } else {
                    locationHelper.connect(MainDrawerActivity.this);
                    stopTripService();
                }

            }

            @Override
            public void onPermissionDenied(PermissionAdapter permission) {
                finishAffinity();
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undoes onStart: the driver goes offline, and the ticks and location updates stop.
        // Clearing currentLocation makes the next updateLocation adopt the incoming fix as a new
        // object.
        preferenceHelper.setOnline(false);
        ErrorLogger.log(MainDrawerActivity.class.getSimpleName(), "onStop");
        stopScheduler();
        locationHelper.stopUpdates();
        currentLocation = null;

    }

    public void dismissProgress() {
        if (titledProgressDialog != null && titledProgressDialog.isShowing()) {
            titledProgressDialog.dismiss();
        }
    }

    /**
     * Unlike unlockDrawer, this also clears isDrawerLocked, so the drawer stays usable after it
     * closes.
     */
    public void resetDrawerLock() {
        isDrawerLocked = false;
        unlockDrawerView.setVisibility(View.GONE);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void openContactUs() {
        Intent profileIntent = new Intent(this, ContactUsActivity.class);
        startActivity(profileIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void showFeedback() {
        if (getSupportFragmentManager()
                .findFragmentByTag("FeedbackFragment") == null) {
            showFragment(new FeedbackFragment(),
                    false, true, "FeedbackFragment");
        }
    }

    public void showInvoice() {
        if (getSupportFragmentManager().findFragmentByTag("invoice_fragment") == null) {
            // The scheduler stops before the invoice appears, so no new ticks are scheduled while
            // it is shown.
            stopScheduler();
            showFragment(new InvoiceFragment(), false, true, "invoice_fragment");
        }
    }

    /**
     * Unlike the other show methods, this builds its own transaction and commits it at once with
     * state loss allowed, so a call from a network callback after the state was saved does not
     * throw.
     */
    public void showMapFragment() {
        if (getSupportFragmentManager()
                .findFragmentByTag("MapFragment") == null) {
            MapFragment mapFragment = new MapFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fade_in_out, R.anim.slide_out_left,
                    R.anim.fade_in_out, R.anim.slide_out_right);
            fragmentTransaction.replace(R.id.contain_frame,
                    mapFragment, "MapFragment");
            fragmentTransaction.commitNowAllowingStateLoss();
        }
    }
}
