/*
 * Runs the driver's home map screen, where the map shows the driver's position, an optional heat
 * map of pickups, and the controls for going online or offline. The presenter reports the
 * provider, vehicle and city state through onStateChanged, which chooses between the online
 * controls and a panel explaining why the driver cannot go online. Going online or offline always
 * ends in updateActiveStatus, and its reply drives updateOnlineView, the activity's scheduler and
 * the trip service. Location updates move an animated car marker and may turn the camera, while a
 * 30-second executor refreshes the heat map through a main-thread Handler. onStart and onStop pair
 * the receiver, presenter listeners and location client, and onStart also checks installed apps
 * against a server blacklist.
 */
package com.jalnoria.eber.driver.ui.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jalnoria.eber.driver.components.CustomEventMapView;
import com.jalnoria.eber.driver.components.GoOnlineScene;
import com.jalnoria.eber.driver.components.c.ConfirmDialog;
import com.jalnoria.eber.driver.components.c.YesNoDialog;
import com.jalnoria.eber.driver.fragment.BaseFragment;
import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.helpers.BlockStatusDialog;
import com.jalnoria.eber.driver.helpers.ErrorLogger;
import com.jalnoria.eber.driver.helpers.HelperFactory;
import com.jalnoria.eber.driver.helpers.LatLngInterpolator;
import com.jalnoria.eber.driver.helpers.MapHelper;
import com.jalnoria.eber.driver.models.ServiceType;
import com.jalnoria.eber.driver.models.Vehicle;
import com.jalnoria.eber.driver.models.datamodels.CityDetail;
import com.jalnoria.eber.driver.models.datamodels.Provider;
import com.jalnoria.eber.driver.models.responsemodels.BlockInfoResponse;
import com.jalnoria.eber.driver.models.responsemodels.HeatMapResponse;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.models.responsemodels.PickupLocations;
import com.jalnoria.eber.driver.models.responsemodels.TripsResponse;
import com.jalnoria.eber.driver.models.responsemodels.black_list.BlackList;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;
import com.jalnoria.eber.driver.network.ResponseChecker;
import com.jalnoria.eber.driver.ui.ContactUsActivity;
import com.jalnoria.eber.driver.ui.DocumentActivity;
import com.jalnoria.eber.driver.ui.main.MainDrawerActivity;
import com.jalnoria.eber.driver.ui.selectVehicleActivity.SelectVehicleActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.heatmaps.Gradient;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.queencar.driver.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts the map, reacts to location updates and activity ticks, and receives presenter state; most
 * work assumes the activity field from BaseFragment is set, and the views found in onCreateView
 * exist before any callback runs.
 */
public class MapFragment extends BaseFragment
        implements OnMapReadyCallback, MainDrawerActivity.LocationUpdateListener
        , GoogleApiClient.OnConnectionFailedListener, MainDrawerActivity.TickListener,
        HomePresenter.HomeListener {

    /**
     * Set in onMapReady; stays null until then, so code that runs before the map is ready checks
     * it first.
     */
    private GoogleMap googleMap;
    private GoogleApiClient locationApiClient;
    /**
     * Target of the action button in the not-approved panel; chosen in updateOnlineState and kept
     * from an earlier call when the current status sets no new intent.
     */
    private Intent actionIntent;
    /**
     * Built by drawHeatMap and later fed new points by fetchHeatMap once heatMapCreated is true.
     */
    private HeatmapTileProvider heatMapProvider;
    private BlockStatusDialog blockStatusManager;
    private Handler heatMapHandler;
    private StatusReceiver statusReceiver;
    /**
     * Reused between heat map fetches; each successful reply clears it before adding the new
     * points.
     */
    private ArrayList<LatLng> heatMapPoints;
    private TileOverlay heatMapOverlay;
    private CameraPosition currentCameraPosition;
    /**
     * heatMapScheduled stops startHeatMapSchedule from making a second executor; heatMapCreated
     * chooses between updating the existing overlay and drawing a new one, and onResume resets it
     * so the first fetch draws afresh.
     */
    private boolean heatMapScheduled, heatMapCreated;
    private ScheduledExecutorService heatMapExecutor;
    private HomePresenter homePresenter;
    private CustomEventMapView mapView;
    private RecyclerView serviceTypesList;
    private LatLng currentLatLng;
    private GoOnlineScene goOnlineScene;
    private Button goOfflineButton;
    private Button actionButton;
    private Button goOnlineDialogButton;
    private RelativeLayout goOfflineLayout,notApprovedLayout;
    private View goOnlineLayout, targetLocationView, carDetailsLayout, carShadowView;

    private ImageView carImageView;
    private TextView carNameView, walletTextView, adminMessageView, carPlateView,speedView;
    private Marker myLocationMarker;
    private YesNoDialog warningDialog;
    private ConfirmDialog visitorDialog;
    private View rateDialogView;
    private AlertDialog blockedAppDialog;
    /**
     * False while a camera animation started by animateCamera is running, so marker frames do not
     * start overlapping camera moves; restored when that animation ends or is cancelled.
     */
    private boolean cameraFollowing=true;
    /**
     * blockedPackages and installedPackages are filled by fetchBlacklist and cleared in onPause so
     * each fetch starts from empty lists.
     */
    private List<String> blockedPackages;
    private List<String> installedPackages;
    /**
     * Comma-separated display names of blacklisted apps found on the device; stays null until
     * fetchBlacklist first finds a match and is built only while it is null.
     */
    private String blockedAppNames;
    /**
     * Binds every view reference the other methods use and builds the dialogs; onActivityCreated
     * relies on these fields being set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        serviceTypesList = view.findViewById(R.id.rcvSelectTypes);
        mapView = view.findViewById(R.id.mapView);
        goOnlineScene = view.findViewById(R.id.goOnlineScene);
        goOfflineButton = view.findViewById(R.id.btnGoOffline);
        goOnlineLayout = view.findViewById(R.id.llGoOnLine);
        goOfflineLayout =  view.findViewById(R.id.rlGoOffLine);
        goOnlineDialogButton = view.findViewById(R.id.btnGoOnlineDialog);
        targetLocationView = view.findViewById(R.id.ivTargetLocation);
        carDetailsLayout = view.findViewById(R.id.llCarDetails);
        carShadowView = view.findViewById(R.id.viewShadow);
        carImageView = view.findViewById(R.id.ivDriverCar);
        carNameView = view.findViewById(R.id.tvCarName);
        carPlateView = view.findViewById(R.id.tvCarPlateNo);
        walletTextView = view.findViewById(R.id.tvTagWallet);
        notApprovedLayout = view.findViewById(R.id.llNotApproved);
        adminMessageView = view.findViewById(R.id.tvAdminMessage);
        speedView = view.findViewById(R.id.tvSpeed);
        actionButton = view.findViewById(R.id.btnAction);
        // Records in preferences that the map screen has been loaded.
        activity.preferenceHelper.setMapScreenLoaded(true);

        // The dialogs need only the activity, so they can be made before the map or presenter
        // exist.
        initDialogs();
        return view;
    }

    /**
     * Each location from the activity moves the marker with the camera following, shows the speed
     * and asks the presenter to reload for the new position.
     */
    @Override
    public void onLocationUpdate(Location location) {
        ErrorLogger.printLog("MapFragment", "LOCATION_CHANGED" );
        currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Bearing comes from the activity's previous and current fixes; true lets the marker
        // animation pan and rotate the camera.
        updateMyLocation(location, activity.bearingBetween(activity.lastLocation, activity.currentLocation), true);
        // Location speed is metres per second; multiplying by 3.6 gives km/h, so 10 m/s shows as
        // 36.
        float speed = 3.6f * location.getSpeed();
        // NaN is filtered so the speed label keeps its last value instead of showing an
        // unformattable number.
        if (!Float.isNaN(speed))
            speedView.setText(activity.responseChecker.decimalFormat.format(speed));
        homePresenter.reloadForLocation(location.getLatitude(), location.getLongitude());
    }

    /**
     * Callback for the auto-managed location client; a failed connection is ignored.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Prepares the map and only then registers for location updates, so updates arrive once the
     * map can show the marker.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        MapHelper.applyMapStyle(activity, googleMap);
        // Stored before setupMapSettings and moveToCurrentLocation, which both read the field.
        this.googleMap = googleMap;
        ErrorLogger.printLog("MapFragment", "GoogleMapReady");
        setupMapSettings();
        // Removes any markers or overlays before the camera is first placed.
        googleMap.clear();
        moveToCurrentLocation(false);
        activity.setLocationListener(this);
    }
    /**
     * Shows, when status is true, a non-cancelable dialog listing the given app names whose only
     * button sends the task to the back and finishes the activity; when status is false it only
     * dismisses the dialog.
     */
    public void showBlockedAppDialog(String apps, boolean status){
        // Visible display frame of the window; its width sizes the dialog.
        Rect r = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
        ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);
        rateDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.rate_dialoge2, viewGroup, false);
        builder1.setView(rateDialogView);
        // The dialog of an earlier check goes before its reference is replaced.
        if (blockedAppDialog != null) {
            blockedAppDialog.dismiss();
        }
        blockedAppDialog = builder1.create();
        if (status) {
            Log.d("mytagghahashas","if");
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(blockedAppDialog.getWindow().getAttributes());
            // Dialog width is 90 percent of the visible frame, so a 1080-pixel-wide frame gives
            // 972 pixels.
            layoutParams.width = (int) (r.width() * 0.9f);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.dimAmount = 0.6f;
            TextView adminMessage = rateDialogView.findViewById(R.id.tvBadApp);
            adminMessage.setText(apps);
            Button okButton = rateDialogView.findViewById(R.id.btnAlertDialogClose);
            // The only way out of the dialog, since setCancelable(false) blocks back and outside
            // touches.
            okButton.setOnClickListener(view -> {
                getActivity().moveTaskToBack(true);
                getActivity().finish();
            });
            blockedAppDialog.show();
            // Window attributes are applied after show(), once the dialog's window has been
            // created.
            blockedAppDialog.getWindow().setAttributes(layoutParams);
            blockedAppDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            blockedAppDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            blockedAppDialog.setCancelable(false);
        } else {
            Log.d("mytagghahashas","else");
            // A false status hides whatever dialog this call or an earlier one left on screen.
            blockedAppDialog.dismiss();
        }
    }

    /**
     * Applies presenter state: may show the wallet warning, loads the car image, sets the vehicle
     * text, decides online or offline with a status code, and may show the visitor dialog. Nothing
     * runs unless the fragment is attached and the activity is alive.
     */
    @Override
    public void onStateChanged(boolean countryNotAvailable
            , boolean serviceNotProvided, boolean isVisitor
            , boolean isDocumentExpire, boolean isVehicleExpire
            , Provider provider, Vehicle vehicle
            , String currency, CityDetail cityDetail
            , List<ServiceType> serviceTypes) {
        if (isAdded() && null != activity && !activity.isFinishing()) {
            if(provider!=null && cityDetail!=null){
                // The warning check applies only to approved providers whose country phone code
                // equals the one fixed string here.
                if (provider.getIsApproved()==1&&provider.getCountryPhoneCode().equals("+962")) {
                    double providerMinAmountForReceiveCashRequest = provider.getWallet();
                    double minimumAmtRequiredForCashRequest = cityDetail.getProviderMinWalletAmountSetForReceivedCashRequest();
                    // Wallet must be negative and below either half or 80 percent of the city
                    // minimum; with a minimum of -100 a wallet of -60 passes because -60 < -50,
                    // while -40 passes neither test.
                    if (providerMinAmountForReceiveCashRequest < 0 && (providerMinAmountForReceiveCashRequest < (minimumAmtRequiredForCashRequest / 2) || providerMinAmountForReceiveCashRequest < (minimumAmtRequiredForCashRequest * 0.8))) {
                        try {
                            // Skips a second show while the dialog is already open; errors from
                            // showing are printed rather than thrown.
                            if (!warningDialog.isShowing()) {
                                warningDialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // When the city checks wallets for cash requests and the wallet is below the
                // minimum, the label text is set with the absolute minimum and the currency, so
                // -100 becomes "100" followed by the currency.
                if (cityDetail.isCheckProviderWalletAmountForReceivedCashRequest()
                        && provider.getWallet() < cityDetail.getProviderMinWalletAmountSetForReceivedCashRequest()) {
                    String walletLimit = Math.abs(cityDetail.getProviderMinWalletAmountSetForReceivedCashRequest()) + " " + currency;
                    walletTextView.setText(
                            activity.getResources().getString(R.string.msg_min_wallet_required, walletLimit));
                }
                // The label is hidden on every call whether or not its text was set.
                walletTextView.setVisibility(View.GONE);
            }

            // Only the first service type with a map pin URL is used: it feeds both the car image
            // in the details panel and the marker icon, then the loop stops.
            for (ServiceType typ : serviceTypes) {
                if (!AppUtils.isEmpty(typ.getMapPinImageUrl())) {
                    Glide.with(activity.getApplicationContext()).load(
                            "https://storage.example/public/" + typ.getMapPinImageUrl())
                            .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_car)
                            .override(activity.getResources().getInteger(2131361813),
                                    activity.getResources().getInteger(2131361812))
                            .into(carImageView);
                    loadCarIcon("https://storage.example/public/" + typ.getMapPinImageUrl());
                    break;
                }
            }

            // Vehicle name and model are joined with a space; a null vehicle leaves the previous
            // text.
            if (vehicle != null) {
                carNameView.setText(String.format("%s %s", vehicle.getVehicleName(), vehicle.getVehicleModel()));
                carPlateView.setText(vehicle.getPlateNo());
            }

            // Decision tree for online state: an unapproved or null provider gives offline with
            // status 0, a missing or unapproved vehicle gives status 1, an expired vehicle or
            // document gives status 3.
            if (provider != null && provider.getIsApproved() != 0) {
                if (vehicle == null || !vehicle.isApproved()) {
                    updateOnlineState(false, 1);
                } else {
                    if (isVehicleExpire || isDocumentExpire) {
                        updateOnlineState(false, 3);
                    } else {
                        // A provider of type 1 whose partner is not yet approved by admin stays
                        // offline with the under-review status 0; every other approved case may go
                        // online.
                        if (provider.getProviderType()==1 &&
                                provider.getIsPartnerApprovedByAdmin()==0){
                            updateOnlineState(false,0);
                        }else{
                            updateOnlineState(true, 0);
                        }

                    }
                }
            } else {
                updateOnlineState(false, 0);
            }
            // For a visitor provider the dialog title gets the city name appended, and the message
            // and positive action depend on why the visit applies.
            if (isVisitor) {
                String description = activity.getString(R.string.msg_visitor_type_exist);
                String title = activity.getString(R.string.text_visitor_type);
                if (cityDetail != null) {
                    title += " " + cityDetail.getCityname();
                }
                visitorDialog.setTitleText(title);
                // Country unavailability takes precedence over the service message when both flags
                // are set.
                if (countryNotAvailable) {
                    description = activity.getString(R.string.msg_type_not_available_current_country);
                } else if (serviceNotProvided) {
                    description = activity.getString(R.string.msg_service_not_provide);
                }
                visitorDialog.setMessageText(description);
                if (countryNotAvailable || serviceNotProvided) {
                    // With no usable country or service the only positive action is logging out.
                    visitorDialog.setPositiveListener(() -> activity.logoutProvider());
                } else {
                    // Otherwise the driver can switch to the detected city; with no city detail
                    // the button does nothing and the dialog stays open.
                    visitorDialog.setPositiveListener(() -> {
                        if (cityDetail != null) {
                            homePresenter.loadCity(cityDetail.getId());
                            visitorDialog.dismiss();
                        }
                    });
                }
                visitorDialog.show();
            }
        }
    }

    /**
     * Called by the activity on each tick: polls for trips and forces the inactive state while GPS
     * is off.
     */
    @Override
    public void onTick() {
        fetchTrips();
        if (!AppUtils.isGpsEnabled(activity)) {
            requestLocationSettings(false);
        }
    }

    /**
     * Sends the requested active flag, 0 or 1, with the provider id and session token; on a
     * successful reply it stores the server's is_active value and refreshes the online view,
     * starting the trip service when the result is active.
     */
    public void updateActiveStatus(int active) {
        final JSONObject object = new JSONObject();
        // The progress dialog is hidden in both Retrofit callbacks.
        AppUtils.showProgressDialog(activity);
        try {
            object.put("provider_id", activity.preferenceHelper.getProviderId());
            object.put("token", activity.preferenceHelper.getSessionToken());
            object.put("is_active", active);

            Call<IsSuccessResponse> call = ApiClient.getRetrofit().create(ApiService.class)
                    .toggleState(ApiClient.toJsonBody(object));

            call.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    AppUtils.hideProgressDialog();
                    // The reply is used only while the fragment is still attached, since the
                    // request can outlive the screen.
                    if (ResponseChecker.getInstance().isSuccessful(response) && response.body() != null && isAdded()
                            && MapFragment.this.activity != null) {
                        IsSuccessResponse updateStatusResponse = response.body();
                        if (ResponseChecker.getInstance().isSuccessful(updateStatusResponse, true)) {
                            // The stored value comes from the server reply, so updateOnlineView
                            // shows what the server accepted rather than what was requested.
                            activity.preferenceHelper.setIsProviderActive
                                    (updateStatusResponse.getIsActive());
                            updateOnlineView(true);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppUtils.hideProgressDialog();
                    // A network failure leaves the stored active flag and the view unchanged.
                    ErrorLogger.printException(MainDrawerActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            ErrorLogger.printException("MapFragment", e);
        }
    }

    /**
     * Wires the map, click listeners, heat map handler, location client and presenter; onStart
     * later needs homePresenter and blockStatusManager from here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        blockStatusManager = new BlockStatusDialog(activity);
        // MapView needs its lifecycle calls forwarded, and onCreate must precede getMapAsync.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        activity.setToolbarTitle(activity.getResources().getString(R.string.app_name));
        goOfflineButton.setOnClickListener(this);
        goOnlineDialogButton.setOnClickListener(this);
        targetLocationView.setOnClickListener(this);
        carDetailsLayout.setOnClickListener(this);
        statusReceiver = new StatusReceiver();
        heatMapPoints = new ArrayList<>();
        // Car details start hidden until onStateChanged decides the driver may go online.
        setCarDetailsVisible(false);
        // The Handler is created here on the main thread, so heat map messages from the executor
        // are handled on that thread.
        initHeatMapHandler();
        initLocationClient();
        actionButton.setOnClickListener(this);
        blockedPackages = new ArrayList<>();
        installedPackages = new ArrayList<>();
        // The presenter gets the provider id, session token and server key, and reports back
        // through this fragment as its listener.
        homePresenter = new HomePresenter(activity.preferenceHelper.getProviderId()
                , activity.preferenceHelper.getSessionToken()
                , activity.preferenceHelper.getGoogleServerKey()
                , activity, this);
        // The presenter's service type adapter backs the list; goOnline reads its item count.
        serviceTypesList.setAdapter(homePresenter.getCommonTypeList());

    }

    /**
     * Forwards saved state to the MapView before the fragment saves its own.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * A presenter reset logs the provider out.
     */
    @Override
    public void onReset() {
        activity.logoutProvider();
    }

    /**
     * Applies the online decision to the views. When online, it either resumes the active state or
     * marks the provider inactive. When offline, it marks the provider inactive, checks for a
     * block, and fills the not-approved panel by status: 0 under review, 1 vehicle missing or
     * unapproved, 3 expiry. It returns the isOnline argument unchanged.
     */
    private boolean updateOnlineState(boolean isOnline,
            int adminVerificationStatus) {
        setCarDetailsVisible(isOnline);
        // Both drawer warnings are cleared first, so only case 3 can show them again on this call.
        activity.drawerAdapter.hideWarning(activity.getResources().getString(
                R.string.text_manage_vehicles));
        activity.drawerAdapter.hideWarning(activity.getResources().getString(R.string.text_Document));
        if (isOnline) {
            goOfflineButton.setClickable(true);
            notApprovedLayout.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            // Goes online without animation only when the stored flag already says active;
            // otherwise the server is told the provider is inactive.
            if (1 == activity.preferenceHelper.getIsProviderActive()) {
                goOnline(false);
            } else {
                updateActiveStatus(0);
            }
        } else {
            updateActiveStatus(0);
            // The block dialog appears only when shouldShow finds a blocking reason other than
            // "not_approved"; declining logs out and confirming opens contact us.
            blockStatusManager.showBlockDialogIfNeeded(new BlockStatusDialog.BlockActionListener() {
                @Override
                public void onDeclined() {
                    activity.logoutProvider();
                }

                @Override
                public boolean shouldShow(BlockInfoResponse response) {
                    boolean blocked = response.getBlockingReason() != null
                            && !response.getBlockingReason().isEmpty()
                            && !response.getBlockingReason().equals("not_approved");
                    // A block hides the go-online controls, the not-approved panel and the action
                    // button, so the block dialog is the only prompt.
                    if (blocked){
                        goOnlineLayout.setVisibility(View.GONE);
                        notApprovedLayout.setVisibility(View.GONE);
                        actionButton.setVisibility(View.GONE);
                    }
                    return blocked;
                }

                @Override
                public void onConfirmed() {
                    activity.openContactUs();
                }
            });

            goOfflineButton.setClickable(false);
            notApprovedLayout.setVisibility(View.VISIBLE);
            // Both strings stay empty for status codes other than 0, 1 and 3, which leaves the
            // panel text and the button label blank.
            String huddleMessage = "";
            String actionButtonMessage = "";

            switch (adminVerificationStatus) {
                case 0:
                    huddleMessage = activity.getResources().getString(R.string.msg_under_review);
                    actionButtonMessage = activity.getResources().getString(R.string.text_contact_us);
                    actionIntent = new Intent(activity, ContactUsActivity.class);
                    actionButton.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // The current trip's vehicle id picks between adding a vehicle and editing
                    // one; both open vehicle selection.
                    if(TextUtils.isEmpty(activity.currentTrip.getVehicleId())){
                        huddleMessage = activity.getResources().getString(R.string.message_add_vehicle);
                        actionButtonMessage = activity.getResources().getString(R.string.text_add_vehicle);
                        actionIntent = new Intent(activity, SelectVehicleActivity.class);
                    }else{
                        huddleMessage = activity.getResources().getString(R.string.message_edit_vehicle);
                        actionButtonMessage = activity.getResources().getString(R.string.text_edit_vehicle);
                        actionIntent = new Intent(activity, SelectVehicleActivity.class);
                    }

                    // Tells the vehicle screen whether editing is allowed, based on whether a trip
                    // is active.
                    actionIntent.putExtra("isEnable", activity.isNoActiveTrip);
                    actionButton.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    if (activity.preferenceHelper.isVehicleDocumentExpire()) {
                        activity.drawerAdapter.showWarning(activity.getResources().getString(
                                R.string.text_manage_vehicles));
                        huddleMessage = activity.getResources().getString(R.string.message_vehicle_document_expire);
                        actionButtonMessage = activity.getResources().getString(R.string.text_update);
                        actionIntent = new Intent(activity, SelectVehicleActivity.class);
                        actionIntent.putExtra("isEnable", activity.isNoActiveTrip);
                        actionButton.setVisibility(View.VISIBLE);
                    }
                    else {
                        activity.drawerAdapter.hideWarning(activity.getResources().getString(R.string.text_manage_vehicles));
                    }

                    // Document expiry is checked after vehicle expiry, so when both hold, the
                    // document message and the document screen win.
                    if (!activity.preferenceHelper.isDocumentExpire()) {
                        activity.drawerAdapter.hideWarning(activity.getResources().getString(R.string.text_Document));
                    } else {
                        activity.drawerAdapter.showWarning(activity.getResources().getString(R.string.text_Document));
                        huddleMessage = activity.getResources().getString(R.string.message_document_expire);
                        actionButtonMessage = activity.getResources().getString(R.string.text_update);
                        actionIntent = new Intent(activity, DocumentActivity.class);
                        actionIntent.putExtra("is_click_inside_drawer", true);
                        actionButton.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            // A stored flag of 1 hides the action button in every status, after the cases may have
            // shown it.
            if (activity.preferenceHelper.getHideActionButton()==1){
                actionButton.setVisibility(View.GONE);
            }
            actionButton.setText(actionButtonMessage);
            adminMessageView.setText(huddleMessage);
        }
        return isOnline;
    }

    /**
     * Always marks the provider inactive; only when going online does it also open the system
     * location settings, request code 2, and show a toast.
     */
    private void requestLocationSettings(boolean isForGoOnline) {
        if (isForGoOnline) {
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 2);
            AppUtils.showToast(getString(R.string.msg_gps_enable), getActivity());
        }
        updateActiveStatus(0);
    }

    /**
     * Switches between the go-offline bar and the go-online layout from the stored active flag,
     * and starts or stops the activity scheduler; the trip service starts only when
     * isStartTripService is true.
     */
    private void updateOnlineView(boolean isStartTripService) {
        boolean isOnline =
                1 == activity.preferenceHelper.getIsProviderActive();

        if (isOnline) {
            goOnlineLayout.setVisibility(View.GONE);
            goOfflineLayout.setVisibility(View.VISIBLE);
            goOnlineScene.hideViews();
            activity.startScheduler();
            if (isStartTripService) {
                activity.startTripService();
            }
        } else {
            goOfflineLayout.setVisibility(View.GONE);
            // The go-online layout appears only when the not-approved panel is hidden, so an
            // unapproved driver sees no go-online button.
            goOnlineLayout.setVisibility(notApprovedLayout.getVisibility()== View.GONE?
                    View.VISIBLE:View.GONE);
            goOnlineScene.hideViews();
            activity.stopScheduler();
        }
    }

    /**
     * Car details and their shadow always share one visibility.
     */
    private void setCarDetailsVisible(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        carDetailsLayout.setVisibility(visibility);
        carShadowView.setVisibility(visibility);
    }

    private void setupMapSettings() {
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(true);
        // Type 1 is the Google Maps normal road map type.
        googleMap.setMapType(1);
        // Bottom padding keeps map controls and the camera centre clear of the bottom panel.
        googleMap.setPadding(0, 0, 0,
                (int) activity.getResources()
                        .getDimension(R.dimen.padding_bottom_google_map));
    }

    /**
     * Removes the overlay from the map; heatMapCreated and the provider stay as they are.
     */
    private void removeHeatMap() {
        if (null != heatMapOverlay) {
            heatMapOverlay.remove();
        }
    }

    /**
     * Goes online only with at least one service type selected and GPS on; otherwise it shows a
     * toast or sends the driver to location settings.
     */
    private void goOnline(boolean useAnimation) {

        if (homePresenter.getCommonTypeList().getItemCount() < 1) {
            AppUtils.showToast(activity.getString(R.string.select_1_more_types), activity);
        } else {
            if (AppUtils.isGpsEnabled(activity)) {
                if (useAnimation) {
                    // The animation plays only for a button press; resumed sessions just hide the
                    // scene's views.
                    goOnlineScene.playAnimations();
                } else {
                    goOnlineScene.hideViews();
                }
                updateActiveStatus(1);
                // May prompt once on one device maker to allow autostart, right after the active
                // request is sent.
                showXiaomiAutostartDialog();
            } else requestLocationSettings(true);
        }
    }

    // Bearing in degrees from the start point to the end point, by quadrant
    private float bearingBetween(LatLng startPoint, LatLng endPoint) {
        // Names are swapped relative to content: difLong holds the latitude difference and difLat
        // the longitude difference, so the atan is of longitude over latitude change.
        double difLong = Math.abs(startPoint.latitude - endPoint.latitude);
        double difLat = Math.abs(startPoint.longitude - endPoint.longitude);
        // Start (0,0) to end (1,1) gives atan(1) = 45 degrees; with equal latitudes the division
        // gives infinity and atan gives 90 degrees.
        if (startPoint.latitude < endPoint.latitude && startPoint.longitude < endPoint.longitude) {
            return (float) Math.toDegrees(Math.atan(difLat / difLong));
        }
        // Start (1,0) to end (0,1) gives 90 - 45 + 90 = 135 degrees.
        if (startPoint.latitude >= endPoint.latitude && startPoint.longitude < endPoint.longitude) {
            return (float) (90 - Math.toDegrees(Math.atan(difLat / difLong)) + 90);
        }
        // Start (1,1) to end (0,0) gives 45 + 180 = 225 degrees; identical points land here with
        // 0/0, giving NaN.
        if (startPoint.latitude >= endPoint.latitude && startPoint.longitude >= endPoint.longitude) {
            return (float) (Math.toDegrees(Math.atan(difLat / difLong)) + 180);
        }
        // Start (0,1) to end (1,0) gives 90 - 45 + 270 = 315 degrees.
        if (startPoint.latitude < endPoint.latitude && startPoint.longitude >= endPoint.longitude) {
            return (float) (90 - Math.toDegrees(Math.atan(difLat / difLong)) + 270);
        }
        return -1;
    }

    /**
     * Distance in metres between the two points, computed by Location.distanceTo on two temporary
     * locations.
     */
    private float distanceBetween(LatLng start, LatLng end) {
        Location temp = new Location("start");
        Location temp1 = new Location("end");
        temp1.setLatitude(end.latitude);
        temp1.setLongitude(end.longitude);
        temp.setLatitude(start.latitude);
        temp.setLongitude(start.longitude);
        return temp.distanceTo(temp1);
    }

    /**
     * Moves the camera to the position with the given bearing at zoom 17 over 3 seconds, keeping
     * the current tilt; cameraFollowing is false until the animation finishes or is cancelled.
     */
    private void animateCamera(float bearing, LatLng position) {
        cameraFollowing = false;
        CameraPosition.Builder pos = CameraPosition.builder(googleMap.getCameraPosition());
        pos.bearing(bearing);
        pos.target(position);
        pos.zoom(17f);
        CameraPosition cameraPosition = pos.build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 3000, new GoogleMap.CancelableCallback() {
            @Override
            public void onCancel() {
                cameraFollowing = true;
                ErrorLogger.printLog("CAMERA", "cancelling camera");
            }

            @Override
            public void onFinish() {
                cameraFollowing = true;
                ErrorLogger.printLog("CAMERA", "FINISH");
            }
        });
    }

    /**
     * Slides the marker from its current position to finalPoint over 3 seconds with a linear
     * timing. On each frame it may start one camera animation toward the marker when following is
     * allowed and the move exceeds 5 metres.
     */
    private void animateMarker(final Marker marker, final LatLng finalPoint
            , final LatLngInterpolator latLngInterpolator, float finalRotation, boolean followCamera) {
        if (null != marker) {
            final LatLng startPosition = marker.getPosition();
            final LatLng finalPositionLatLng = new LatLng(finalPoint.latitude, finalPoint.longitude);
            marker.getRotation();
            new LatLngInterpolator.SphericalLatLngInterpolator();
            // Drives a fraction from 0 to 1; each update maps it through the interpolator between
            // the fixed start and end points.
            final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(3000);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            try {
                                float val = valueAnimator.getAnimatedFraction();
                                LatLng newPosition
                                        = latLngInterpolator.interpolate(val, startPosition, finalPositionLatLng);
                                marker.setPosition(newPosition);
                                // Centre anchor keeps the car icon centred on the position while
                                // it moves.
                                marker.setAnchor(0.5f, 0.5f);
                                // Because animateCamera clears cameraFollowing, at most one camera
                                // animation runs at a time; moves of 5 metres or less never move
                                // the camera.
                                if (cameraFollowing && (distanceBetween(startPosition, finalPoint) > 5) && followCamera) {
                                    LatLng currentLatLng = new LatLng(finalPoint.latitude, finalPoint.longitude);

                                    // The bearing is fixed for the whole move, from the start
                                    // point to the final point.
                                    animateCamera(bearingBetween(startPosition, currentLatLng), newPosition);
                                }

                            } catch (Exception ex) {
                            }
                        }
                    });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Loads the icon URL as a bitmap at the resource-defined size and sets it as the location
     * marker icon, falling back to the bundled car drawable on failure; without a marker yet, both
     * paths do nothing.
     */
    private void loadCarIcon(String url) {
        RequestBuilder<Bitmap> iconObject = Glide.with(activity.getApplicationContext())
                .asBitmap().
                        load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(activity.getResources().getInteger(2131361813), activity.getResources()
                        .getInteger(2131361812));
        iconObject.listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target,
                    boolean isFirstResource) {
                if (myLocationMarker != null) {
                    BitmapDescriptor carMarker =
                            BitmapDescriptorFactory.fromBitmap(AppUtils.drawableToBitmap(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_car, null)));
                    myLocationMarker.setIcon(carMarker);
                }
                // Returning true marks the failure as handled, so Glide does not pass it on to the
                // target.
                return true;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model,
                    Target<Bitmap> target
                    , DataSource dataSource
                    , boolean isFirstResource) {
                if (myLocationMarker != null) {
                    BitmapDescriptor carMarker =
                            BitmapDescriptorFactory.fromBitmap(resource);
                    myLocationMarker.setIcon(carMarker);
                }
                // Returning true marks the bitmap as handled, so Glide does not set it on the
                // target view from this request.
                return true;
            }
        });
        iconObject.into(carImageView);
    }

    /**
     * Marks the provider inactive only when the stored flag says active, but always stops the trip
     * service.
     */
    private void goOfflineCall() {
        if (activity.preferenceHelper.getIsProviderActive() == 1) {
            updateActiveStatus(0);
        }

        activity.stopTripService();
    }

    /**
     * Connects the location client when it exists and is not connected yet.
     */
    private void stopLocationClient() {
        if (locationApiClient != null && !locationApiClient.isConnected()) {
            locationApiClient.connect();
        }
    }

    /**
     * Ends the location client's link to the activity and disconnects it if connected.
     */
    private void startLocationClient() {
        if (locationApiClient != null) {
            // Released even when it never connected, so the next map screen of this activity can
            // manage its own client.
            locationApiClient.stopAutoManage(activity);
            if (locationApiClient.isConnected()) {
                locationApiClient.disconnect();
            }
        }
    }

    /**
     * Requests pickup points for the heat map and replaces the drawn data with them; an empty list
     * removes the overlay and a failed request is ignored until the next scheduled run.
     */
    private void fetchHeatMap() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("provider_id", activity.preferenceHelper.getProviderId());
            jsonObject.put("token", activity.preferenceHelper.getSessionToken());
            Call<HeatMapResponse> call = ApiClient.getRetrofit().create(ApiService.class)
                    .getHeatMap(ApiClient.toJsonBody(jsonObject));

            call.enqueue(new Callback<HeatMapResponse>() {
                @Override
                public void onResponse(Call<HeatMapResponse> call, Response<HeatMapResponse> response) {
                    // The points are drawn only on a map that is ready; the next run draws them.
                    if (ResponseChecker.getInstance().isSuccessful(response) && response.body() != null && MapFragment.this.isAdded()
                            && null != activity && null != googleMap) {
                        HeatMapResponse heatMapResponse = response.body();
                        if (heatMapResponse.isSuccess()) {
                            heatMapPoints.clear();
                            for (PickupLocations pickupLocations : heatMapResponse.getPickupLocations()) {
                                // Each source location is read as [latitude, longitude] by index,
                                // so each entry needs at least two values.
                                LatLng latLng = new LatLng(pickupLocations.getSourceLocation().get(0), pickupLocations.getSourceLocation().get(1));
                                heatMapPoints.add(latLng);
                            }
                            if (heatMapPoints.size() > 0) {
                                // An existing provider gets the new points, and clearing the tile
                                // cache makes the overlay redraw with them.
                                if (heatMapCreated) {
                                    heatMapProvider.setData(heatMapPoints);
                                    heatMapOverlay.clearTileCache();
                                } else {
                                    drawHeatMap();
                                }
                            } else {
                                removeHeatMap();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<HeatMapResponse> call, Throwable t) {
                }
            });

        } catch (Exception e) {
            ErrorLogger.printException("MapFragment", e);
        }
    }

    /**
     * Polls for trips; when the activity's parser reports a trip, the screen switches to the trip
     * fragment.
     */
    private void fetchTrips() {
        JSONObject object = new JSONObject();
        try {
            object.put("provider_id", activity.preferenceHelper.getProviderId());
            object.put("token", activity.preferenceHelper.getSessionToken());

            Call<TripsResponse> call = ApiClient.getRetrofit().create(ApiService.class)
                    .getTrips(ApiClient.toJsonBody(object));
            call.enqueue(new Callback<TripsResponse>() {
                @Override
                public void onResponse(Call<TripsResponse> call,
                        Response<TripsResponse> response) {
                    if (ResponseChecker.getInstance().isSuccessful(response) && MapFragment.this.isAdded()
                            && null != activity) {
                        TripsResponse tripsResponse = response.body();
                        // parseTrips receives the body directly; the successful-response check
                        // guards this call.
                        if (activity.responseChecker.parseTrips(tripsResponse)) {
                            activity.showTripFragment();
                        }
                    }
                }

                @Override
                public void onFailure(Call<TripsResponse> call,
                        Throwable t) {
                    ErrorLogger.printException(MainDrawerActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            ErrorLogger.printException("MainDrawerActivity", e);
        }
    }


    /**
     * Builds the wallet warning dialog, whose confirm opens cash payment, and the visitor dialog,
     * whose message and positive action are filled in onStateChanged.
     */
    private void initDialogs() {

        warningDialog = new YesNoDialog(activity
                , activity.getResources().getString(R.string.text_warning)
                , activity.getResources().getString(R.string.text_warning_body)
                , activity.getResources().getString(R.string.txt_pay_cash)
                , activity.getResources().getString(R.string.text_cancel)) {
            @Override
            public void onClose() {
                this.dismiss();
            }

            @Override
            public void onConfirm() {
                activity.openPayCash();
            }
        };

        visitorDialog = new ConfirmDialog(activity, activity.getResources().getString(R.string.text_visitor_type)
                , ""
                , activity.getResources().getString(R.string.text_yes)
                , activity.getResources().getString(R.string.text_no));
    }

    /**
     * Shows a prompt once, only on one device manufacturer and while the stored flag allows it;
     * either answer clears the flag so it never repeats.
     */
    private void showXiaomiAutostartDialog() {
        final boolean isShowDialog = activity.preferenceHelper.isShowXiaomiDialog();
        if (TextUtils.equals(Build.MANUFACTURER, "Xiaomi") && isShowDialog) {
            new YesNoDialog(activity, "Oops! You have XIAOMI",
                    activity.getResources()
                            .getString(R.string.msg_enable_notification_permission),
                    getString(R.string.text_yes),
                    getString(R.string.text_no)) {
                @Override
                public void onClose() {
                    this.dismiss();
                    activity.preferenceHelper.setShowXiaomiDialog(false);
                }

                @Override
                public void onConfirm() {
                    this.dismiss();
                    activity.preferenceHelper.setShowXiaomiDialog(false);
                    try {
                        Intent intent = new Intent();
                        // Opens that maker's autostart management screen by explicit component; if
                        // the component cannot be started, the exception is ignored.
                        intent.setComponent(new ComponentName("com.miui.securitycenter",
                                "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                        MapFragment.this.startActivity(intent);
                    } catch (Exception ignored) {
                    }
                }
            }.show();
        }
    }

    /**
     * Checks the draw-over-other-apps permission on Android 10 and later; if missing it shows a
     * prompt and returns false, and earlier versions always return true.
     */
    private boolean checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!HelperFactory.canDrawOverlays(activity)) {
                new YesNoDialog(activity, "Allow Draw over other apps",
                        getString(R.string.msg_enable_overlay_permission),
                        getString(R.string.text_yes),
                        getString(R.string.text_no)) {
                    @Override
                    public void onClose() {
                        this.dismiss();
                        // Declining still goes online with the animation.
                        goOnline(true);
                    }

                    @Override
                    public void onConfirm() {
                        this.dismiss();
                        try {
                            // Accepting only requests the permission with request code 0; going
                            // online waits for another button press.
                            HelperFactory.requestOverlayPermission(activity, 0);
                        } catch (Exception ignored) {
                        }
                    }
                }.show();
                return false;
            }
        }
        return true;
    }

    /**
     * Dispatches clicks by view id for the buttons and views wired in onActivityCreated.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGoOnlineDialog:
                // Going online runs here only when the overlay permission check passes; otherwise
                // the permission dialog decides.
                if (checkOverlayPermission()) {
                    goOnline(true);
                }
                break;
            case R.id.btnGoOffline:
                goOfflineCall();
                break;
            case R.id.ivTargetLocation:
                // Recentring restarts location updates and animates to the last known location,
                // and needs a ready map.
                if (null != googleMap) {
                    activity.locationHelper.startUpdates();
                    moveToCurrentLocation(true);
                }
                break;
            case R.id.llCarDetails:
                activity.openSelectVehicle();
                break;
            case R.id.btnAction:
                // With no intent chosen yet by updateOnlineState, the action button does nothing.
                if (null != actionIntent) {
                    activity.startActivity(actionIntent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;
        }
    }

    /**
     * Builds a location services client auto-managed by the activity, with this fragment as its
     * connection-failure listener, and connects it.
     */
    private void initLocationClient() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity);
        builder.enableAutoManage(activity, this);
        builder.addApi(LocationServices.API);
        locationApiClient = builder.build();
        locationApiClient.connect();
    }

    /**
     * Each message runs one heat map fetch on the thread that created the Handler.
     */
    private void initHeatMapHandler() {
        heatMapHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                ErrorLogger.printLog("MainDrawerActivity", "Check Heat map Status");
                fetchHeatMap();
            }
        };
    }

    /**
     * Reads the last known location, stores it on the activity, centres the camera on it at zoom
     * 17 and places the marker without camera following; googleMap must be non-null, as in
     * onMapReady and the recentre click.
     */
    public void moveToCurrentLocation(boolean hasAnimation) {
        activity.locationHelper.getLastKnownLocation(activity, location -> {
            activity.currentLocation = location;
            if (activity.currentLocation != null) {
                currentLatLng = new LatLng(activity.currentLocation.getLatitude()
                        , activity.currentLocation.getLongitude());

                Log.i("location_MapFrag_Move", "curr -> " + activity.currentLocation.getLatitude());

                CameraPosition.Builder pos = new CameraPosition.Builder();
                pos.target(currentLatLng);
                pos.zoom(17f);
                currentCameraPosition = pos.build();
                if (hasAnimation) {
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentCameraPosition));
                } else {
                    // Without animation the camera jumps, which onMapReady uses for the first
                    // placement.
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(currentCameraPosition));
                }
                // The location's own bearing is passed, and false keeps marker frames from moving
                // the camera again.
                updateMyLocation(activity.currentLocation, activity.currentLocation.getBearing(), false);
            } else AppUtils.showToast(
                    activity.getResources().getString(R.string.text_location_not_found), activity);
        });
    }

    /**
     * Replaces any overlay with a new heat map of heatMapPoints whose colours run from green at 20
     * percent intensity to red at full; needs a ready map, which fetchHeatMap checks.
     */
    private void drawHeatMap() {
        removeHeatMap();
        int[] colors = {Color.rgb(102, 225, 0), Color.rgb(255, 0, 0)};
        float[] startPoints = {0.2f, 1f};
        Gradient gradient = new Gradient(colors, startPoints);
        HeatmapTileProvider.Builder tileProvider = new HeatmapTileProvider.Builder();
        tileProvider.data(heatMapPoints);
        tileProvider.gradient(gradient);
        heatMapProvider = tileProvider.build();
        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
        tileOverlayOptions.tileProvider(heatMapProvider);
        heatMapOverlay = googleMap.addTileOverlay(tileOverlayOptions);
        heatMapCreated = true;
    }

    /**
     * Adds the location marker on the first call and animates it to each later location; nothing
     * happens without a map or a location.
     */
    private void updateMyLocation(Location location, float bearing, boolean followCamera) {
        if (googleMap != null && location != null) {
            // The descriptor is used only when the marker is first added; later icon changes come
            // from loadCarIcon.
            BitmapDescriptor iconDescriptor =
                    BitmapDescriptorFactory.fromBitmap(
                            AppUtils.drawableToBitmap((ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_car, null))));

            if (myLocationMarker == null) {
                myLocationMarker =
                        googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(location.getLatitude(), location.getLongitude()))
                                .title(activity.getResources().getString(R.string.text_my_location))
                                .icon(iconDescriptor));
                myLocationMarker.setAnchor(0.5f, 0.5f);
            } else {
                animateMarker(myLocationMarker, new LatLng(location.getLatitude(),
                                location.getLongitude()),
                        new LatLngInterpolator.LinearLatLngInterpolator(), bearing, followCamera);
            }
        }
    }

    /**
     * Starts a single-thread executor that posts a message to the heat map Handler immediately and
     * then 30 seconds after each run ends; a second call while scheduled does nothing.
     */
    public void startHeatMapSchedule() {
        if (!heatMapScheduled) {
            heatMapExecutor = Executors.newSingleThreadScheduledExecutor();
            heatMapExecutor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    Message m = heatMapHandler.obtainMessage();
                    // Send the Msg to the Handler
                    heatMapHandler.sendMessage(m);
                }
            }, 0, 30, TimeUnit.SECONDS);
            ErrorLogger.printLog("MapFragment", "Heat Map Schedule Start");
            this.heatMapScheduled = true;
        }
    }

    /**
     * Shuts the executor down in two stages, waiting up to 60 seconds each, then clears the flag
     * so the schedule can start again.
     */
    public void stopHeatMapSchedule() {
        if (heatMapScheduled) {
            ErrorLogger.printLog("MapFragment", "Heat Map Schedule Stop");
            heatMapExecutor.shutdown(); // Disable new tasks from being submitted
            try {
                // Wait a while for existing tasks to terminate
                if (!heatMapExecutor.awaitTermination(60, TimeUnit.SECONDS)) {
                    heatMapExecutor.shutdownNow(); // Cancel currently executing tasks
                    // Wait a while for tasks to respond to being cancelled
                    if (!heatMapExecutor.awaitTermination(60, TimeUnit.SECONDS))
                        ErrorLogger.printLog("MapFragment", "Pool did not terminate");
                }
            } catch (InterruptedException ie) {
                // (Re-)Cancel if current thread also interrupted
                ErrorLogger.printException("MapFragment", ie);
                heatMapExecutor.shutdownNow();
                // Preserve interrupt status
                Thread.currentThread().interrupt();
            }
            heatMapScheduled = false;
        }
    }

    @Override
    public void onPause() {
        // MapView pause is forwarded first.
        mapView.onPause();
        // Cleared here so the next blacklist fetch starts from empty lists instead of adding to
        // the old entries, and an app removed meanwhile no longer counts as installed.
        blockedPackages.clear();
        installedPackages.clear();
        super.onPause();
    }

    /**
     * Forwards resume to the MapView, restarts the heat map schedule or removes the overlay per
     * the stored setting, and marks the provider inactive when GPS is off.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        if (activity.preferenceHelper.isShowHeatMap()) {
            // Reset so the first fetch after resume draws a new overlay rather than updating the
            // old provider.
            heatMapCreated = false;
            startHeatMapSchedule();
        } else {
            removeHeatMap();
        }
        if (!AppUtils.isGpsEnabled(activity)) {
            requestLocationSettings(false);
        }
    }

    /**
     * Starts everything tied to the visible screen: block info, activity ticks, the status
     * receiver, presenter listeners, the presenter's saved location and the blacklist check.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Block info is fetched so the block dialog in updateOnlineState has data; the callback
        // does nothing.
        blockStatusManager.fetchBlockInfo(activity.preferenceHelper.getProviderId(),
                response -> {

                });

        activity.setTickListener(this);
        // Tells the activity the trip screen is not open while the map screen is.
        activity.preferenceHelper.setTripScreenOpen(false);
        // The location client is stopped while this screen is active and started again in onStop().
        stopLocationClient();
        registerStatusReceiver();
        homePresenter.registerListeners();
        // The presenter starts from the stored coordinates before any new fix arrives.
        homePresenter.updateLocation(activity.preferenceHelper.getLatitude()
                , activity.preferenceHelper.getLongitude());
        fetchBlacklist();

    }

    @Override
    public void onStop() {
        // Stopping the heat map first means no fetch is posted while the screen is stopped.
        stopHeatMapSchedule();
        // Pairs with registerStatusReceiver in onStart(). Unregistering a receiver that was never
        // registered throws.
        activity.unregisterReceiver(statusReceiver);
        startLocationClient();
        super.onStop();
        // Presenter listeners are removed after the fragment's own stop.
        homePresenter.unregisterListeners();
    }

    /**
     * Listens for the new-trip and online-change broadcasts; onStop unregisters this receiver.
     */
    private void registerStatusReceiver() {
        IntentFilter statusIntentFilter = new IntentFilter();
        statusIntentFilter.addAction("eber.provider.PROVIDER_HAVE_NEW_TRIP");
        statusIntentFilter.addAction("eber.provider.ACTION_ONLINE_DID_CHANGE");
        activity.registerReceiver(statusReceiver, statusIntentFilter);
    }
    /**
     * Fetches the app blacklist, finds which entries are installed, and shows the blocking dialog
     * listing them or dismisses it when none match or the request fails.
     */
    private void  fetchBlacklist(){
        JSONObject object = new JSONObject();

        ApiClient.getRetrofit().create(ApiService.class)
                .getBlackList(ApiClient.toJsonBody(object)).enqueue(new Callback<BlackList>() {
            @Override
            public void onResponse(Call<BlackList> call, Response<BlackList> response) {
                // A reply after the fragment has detached is dropped, because getActivity() would
                // be null.
                if (!isAdded()) {
                    return;
                }
                PackageManager packageManager = getActivity().getPackageManager();
                List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

                if (response.body() != null) {

                    // Both the package name and the display name of every blacklist entry are
                    // added, so either can match an installed package.
                    for(int i=0; i<response.body().getDataClasses().size() ; i++){
                        blockedPackages.add(response.body().getDataClasses().get(i).getPackage_name());
                        blockedPackages.add(response.body().getDataClasses().get(i).getName());
                    }
                    for (ApplicationInfo packageInfo : packages) {
                        installedPackages.add(packageInfo.packageName);
                    }

                    // Keep only blacklisted entries that are installed on this device
                    blockedPackages.retainAll(installedPackages);
                    if (blockedPackages.size()>0){
                        // The name list is built only once per fragment instance; later fetches
                        // reuse the first result.
                        if (blockedAppNames==null){
                            for(int i=0; i<blockedPackages.size() ; i++){
                                // An entry matched on its package name or on its display name
                                // adds its display name.
                                for(int j=0; j<response.body().getDataClasses().size() ; j++){
                                    if (blockedPackages.get(i).equals(response.body().getDataClasses().get(j).getPackage_name())
                                            || blockedPackages.get(i).equals(response.body().getDataClasses().get(j).getName())){
                                        blockedAppNames+=response.body().getDataClasses().get(j).getName() +", ";
                                    }
                                }
                            }
                            // Appending to a null string leaves a leading "null"
                            blockedAppNames = blockedAppNames.replaceFirst("^null","");
                            // Drops the trailing ", "; with matches "A" and "B" the text goes from
                            // "nullA, B, " to "A, B, " and then to "A, B".
                            blockedAppNames = blockedAppNames.substring(0, blockedAppNames.length() - 2);
                        }
                        Log.d("mytagghahashas",String.valueOf(blockedPackages.size()));
                        showBlockedAppDialog(blockedAppNames,true);

                    }
                    else{
                        showBlockedAppDialog(blockedAppNames,false);
                    }

                }else{
                    showBlockedAppDialog(blockedAppNames,false);
                }
            }

            @Override
            public void onFailure(Call<BlackList> call, Throwable t) {
                if (isAdded()) {
                    showBlockedAppDialog(blockedAppNames,false);
                }
            }
        });

    }


    /**
     * Handles the two actions registered in onStart while the fragment is attached and the
     * activity is not finishing.
     */
    private class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!activity.isFinishing() && intent.getAction() != null && isAdded()) {
                if ("eber.provider.PROVIDER_HAVE_NEW_TRIP".equals(intent.getAction())) {
                    // A new-trip broadcast triggers an immediate trip poll instead of waiting for
                    // the next tick.
                    fetchTrips();
                }
                if ("eber.provider.ACTION_ONLINE_DID_CHANGE".equals(intent.getAction())) {
                    // An online change refreshes the view from the stored flag without starting
                    // the trip service.
                    updateOnlineView(false);
                }
            }
        }
    }
}
