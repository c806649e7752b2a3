/*
 * Runs one trip on a single screen, driven by the provider state held in providerStatus. State 0
 * shows the request panel with accept and reject. Any other state shows the running-trip panel,
 * where one action button steps through arrived, started and end. Every server reply that carries
 * a state goes through showTrip and showStatus, which store the trip and rider, fill the views and
 * redraw the route once both the map and the trip exist. Every trip call sends the trip id,
 * provider id and session token from the preference helper. The lifecycle callbacks add and remove
 * the broadcast receiver, the drawer tick, the fare listeners and the map view's lifecycle.
 */
package com.jalnoria.eber.driver.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.jalnoria.eber.driver.QueenCarUpdateService;
import com.jalnoria.eber.driver.components.c.CallMethodDialog;
import com.jalnoria.eber.driver.components.c.CancelTripDialog;
import com.jalnoria.eber.driver.directions.DirectionsDrawer;
import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.helpers.ErrorLogger;
import com.jalnoria.eber.driver.models.datamodels.Trip;
import com.jalnoria.eber.driver.models.datamodels.User;
import com.jalnoria.eber.driver.models.responsemodels.CancellationLimitsResponse;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.models.responsemodels.TripPathResponse;
import com.jalnoria.eber.driver.models.responsemodels.TripStatusResponse;
import com.jalnoria.eber.driver.models.responsemodels.TripsResponse;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;
import com.jalnoria.eber.driver.provider.base.callback.ErrorCodeCallback;
import com.jalnoria.eber.driver.ui.Call.CallActivity;
import com.jalnoria.eber.driver.ui.Call.CallerInfo;
import com.jalnoria.eber.driver.ui.main.MainDrawerActivity;
import com.queencar.driver.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The trip screen: a new request (rider, pickup, destination, service type and fare) to accept or
 * reject, then the running trip (arrived, started, ended) with its route, a call to the rider and
 * a cancel with a reason. The trip is read from providergettripstatus; its rider is kept in
 * CurrentTrip for the screens after it.
 */
public class DialogHostFragment extends BaseFragment implements FareEstimator.FareListener,
    DirectionsDrawer.RouteCallback, MainDrawerActivity.TickListener {

  /**
   * The provider's trip states, as settripstatus and providergettripstatus carry them.
   */
  private static final int STATUS_ACCEPTED = 1;
  /**
   * Value 0, which has no constant here, is used throughout for a request that has not been
   * answered yet.
   */
  private static final int STATUS_ARRIVED = 4;
  private static final int STATUS_STARTED = 6;
  private static final int STATUS_ENDED = 9;

  CancelTripDialog cancelTripDialog;
  private CallMethodDialog callMethodDialog;
  private CurrentTrip currentTrip;
  private Trip trip;
  private User user;
  private FareEstimator fareEstimator;
  private DirectionsDrawer directionsDrawer;
  private MapView mapView;
  private GoogleMap googleMap;
  /**
   * The request panel and the running-trip panel; showStatus makes exactly one of them visible.
   */
  private View requestLayout, tripLayout;
  private TextView userNameText, pickupText, destinationText, serviceTypeText, fareText, pickupDistanceText;
  private ImageView userImage;
  private Button tripActionButton;
  /**
   * Set only by showStatus from a server reply. onClick, onTick, drawRoute and onRouteReady all
   * branch on this value.
   */
  private int providerStatus = 0;
  /**
   * Non-null only after the bound service has connected; onDestroyView unbinds only in that case.
   */
  private QueenCarUpdateService updateService;

  private final ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      updateService = ((QueenCarUpdateService.LocalBinder) service).getService();
      // Runs once the bind made at trip start connects, and passes the service the stored trip id.
      updateService.sendTripLocation(activity.preferenceHelper.getTripId());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      updateService = null;
    }
  };

  /**
   * The rider cancelled (the drawer shows the dialog), the destination changed, or the server
   * ended the trip.
   */
  private final BroadcastReceiver tripReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      switch (intent.getAction()) {
        case "eber.provider.USER_CANCEL_TRIP":
          // The data held in CurrentTrip is cleared before the screen returns to the map.
          currentTrip.clearData();
          activity.showMapFragment();
          break;
        case "eber.provider.USER_DESTINATION_UPDATE":
          // A full reload brings in the new destination, and through showStatus it also redraws
          // the route.
          loadTripStatus();
          break;
        case "eber.provider.PROVIDER_TRIP_END":
          // The invoice is shown without clearing the trip data here.
          activity.showInvoice();
          break;
        default:
          break;
      }
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_dialog_host, container, false);
    requestLayout = view.findViewById(R.id.llTripRequest);
    tripLayout = view.findViewById(R.id.llTripRunning);
    userNameText = view.findViewById(R.id.tvTripUserName);
    userImage = view.findViewById(R.id.ivTripUserImage);
    pickupText = view.findViewById(R.id.tvTripPickup);
    destinationText = view.findViewById(R.id.tvTripDestination);
    serviceTypeText = view.findViewById(R.id.tvTripServiceType);
    fareText = view.findViewById(R.id.tvTripFare);
    pickupDistanceText = view.findViewById(R.id.tvTripPickupDistance);
    tripActionButton = view.findViewById(R.id.btnTripAction);
    mapView = view.findViewById(R.id.tripMapView);
    // MapView needs its lifecycle forwarded by hand. It is created here, resumed and paused in
    // onResume and onPause, and destroyed in onDestroyView.
    mapView.onCreate(savedInstanceState);
    // All five buttons go to onClick below, which tells them apart by view id.
    view.findViewById(R.id.btnTripAccept).setOnClickListener(this);
    view.findViewById(R.id.btnTripReject).setOnClickListener(this);
    view.findViewById(R.id.btnTripCall).setOnClickListener(this);
    view.findViewById(R.id.btnTripCancel).setOnClickListener(this);
    tripActionButton.setOnClickListener(this);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    currentTrip = CurrentTrip.getInstance();
    activity.setToolbarTitle(getString(R.string.screens_trip));
    directionsDrawer = new DirectionsDrawer(activity, this);
    // Fare replies come back through showFare, because this fragment is passed in as the listener.
    fareEstimator = new FareEstimator(activity.preferenceHelper.getProviderId(),
        activity.preferenceHelper.getSessionToken(), activity.preferenceHelper.getGoogleServerKey(),
        activity, this);
    // The map arrives asynchronously. drawRoute is called both here and from showStatus, so
    // whichever of the map or the trip state arrives last draws the route; each call returns early
    // until both are present.
    mapView.getMapAsync(map -> {
      googleMap = map;
      drawRoute();
    });
    // The first server read; the screen's state comes only from its reply.
    loadTripStatus();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Paired with removeListeners in onStop.
    fareEstimator.addListeners();
    IntentFilter filter = new IntentFilter();
    filter.addAction("eber.provider.USER_CANCEL_TRIP");
    filter.addAction("eber.provider.USER_DESTINATION_UPDATE");
    filter.addAction("eber.provider.PROVIDER_TRIP_END");
    // Registered in onStart and removed in onStop, so these broadcasts are handled only while the
    // fragment is started.
    LocalBroadcastManager.getInstance(activity).registerReceiver(tripReceiver, filter);
  }

  @Override
  public void onResume() {
    super.onResume();
    mapView.onResume();
    // This flag is set true on resume and false on pause, so it tracks whether the screen is in
    // the foreground.
    activity.preferenceHelper.setTripScreenOpen(true);
    // Until it is answered, the request is checked on each drawer tick; one the server no longer
    // gives (not answered in time) closes this screen.
    activity.setTickListener(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    mapView.onPause();
    // Clearing the listener stops the request checks while the screen is not in the foreground.
    activity.setTickListener(null);
    activity.preferenceHelper.setTripScreenOpen(false);
  }

  @Override
  public void onStop() {
    super.onStop();
    fareEstimator.removeListeners();
    LocalBroadcastManager.getInstance(activity).unregisterReceiver(tripReceiver);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    mapView.onDestroy();
    if (updateService != null) {
      activity.unbindService(serviceConnection);
      updateService = null;
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnTripAccept:
        // 1 means accept and 0 means reject; the value is sent as is_provider_accepted.
        respondToTrip(1);
        break;
      case R.id.btnTripReject:
        respondToTrip(0);
        break;
      case R.id.btnTripAction:
        // Started is the last step: instead of a direct state change, the destination is checked
        // first and then the trip is completed.
        if (providerStatus == STATUS_STARTED) {
          checkDestination();
        } else {
          // Accepted (1) requests 4 and arrived (4) requests 6. The screen then shows whatever
          // state the server returns.
          setTripStatus(providerStatus == STATUS_ARRIVED ? STATUS_STARTED : STATUS_ARRIVED);
        }
        break;
      case R.id.btnTripCall:
        showCallMethodDialog();
        break;
      case R.id.btnTripCancel:
        showCancelTripDialog();
        break;
      default:
        break;
    }
  }

  @Override
  public void onTick() {
    // Checks run only while a loaded request is still unanswered.
    if (trip == null || providerStatus != 0) {
      return;
    }
    try {
      ApiClient.getRetrofit().create(ApiService.class).getTrips(ApiClient.toJsonBody(tripObject()))
          .enqueue(new Callback<TripsResponse>() {
            @Override
            public void onResponse(Call<TripsResponse> call, Response<TripsResponse> response) {
              // providerStatus is checked again because an accept may finish while this call is in
              // flight, and isAdded drops replies that arrive after the fragment has left.
              if (response.body() != null && isAdded() && providerStatus == 0
                  && !activity.responseChecker.parseTrips(response.body())) {
                currentTrip.clearData();
                activity.showMapFragment();
              }
            }

            @Override
            public void onFailure(Call<TripsResponse> call, Throwable t) {
              ErrorLogger.log(DialogHostFragment.class.getSimpleName(), t);
            }
          });
    } catch (JSONException e) {
      // Only logged; the next tick tries again.
      ErrorLogger.log(DialogHostFragment.class.getSimpleName(), e);
    }
  }

  @Override
  public void showFare(String serviceTypeName, double pricePerUnitDistance, String serviceTypeImageUrl) {
    serviceTypeText.setText(serviceTypeName);
    // The trip is already set at this point, because fares are requested only from showTrip after
    // it stores the trip. The text is the formatted price, the currency, a slash and the distance
    // unit.
    fareText.setText(activity.responseChecker.amountFormat.format(pricePerUnitDistance) + " "
        + trip.getCurrency() + "/" + AppUtils.getDistanceUnit(activity, trip.getUnit()));
  }

  @Override
  public void onRouteReady(PolylineOptions polylineOptions, List<LatLng> latLngList, int routeId) {
    if (googleMap != null) {
      // Clearing removes the previous route and the driven path before the new route is drawn.
      googleMap.clear();
      googleMap.addPolyline(polylineOptions);
    }
    // Only after the start is the planned route stored on the server and the driven path drawn
    // over it.
    if (providerStatus == STATUS_STARTED) {
      saveRoute(polylineOptions.getPoints());
      showDrivenPath();
    }
  }

  /**
   * Sends the rider cancellation the driver confirmed in cancelTripDialog.
   */
  public void cancelTrip(String reason) {
    // Hidden when the call succeeds or when the body cannot be built.
    AppUtils.showProgressDialog(activity);
    try {
      JSONObject object = tripObject();
      object.put("cancel_reason", reason);
      ApiClient.getRetrofit().create(ApiService.class).cancelTripByProvider(ApiClient.toJsonBody(object))
          .enqueue(new ToastErrorCallback<IsSuccessResponse>(activity) {
            @Override
            public void onSuccess(IsSuccessResponse data) {
              AppUtils.hideProgressDialog();
              // A confirmed cancel leaves no trip locally and returns to the map.
              endTrip();
            }
          });
    } catch (JSONException e) {
      AppUtils.hideProgressDialog();
      ErrorLogger.log(DialogHostFragment.class.getSimpleName(), e);
    }
  }

  private JSONObject tripObject() throws JSONException {
    // Each call builds a new object, so keys added for one request never reach another.
    JSONObject object = new JSONObject();
    object.put("trip_id", activity.preferenceHelper.getTripId());
    object.put("provider_id", activity.preferenceHelper.getProviderId());
    object.put("token", activity.preferenceHelper.getSessionToken());
    return object;
  }

  private JSONObject tripObjectWithLocation() throws JSONException {
    JSONObject object = tripObject();
    object.put("latitude", getDriverLocation().latitude);
    object.put("longitude", getDriverLocation().longitude);
    return object;
  }

  private LatLng getDriverLocation() {
    // The live location is preferred; the coordinates last saved in preferences are the fallback.
    if (activity.currentLocation != null) {
      return new LatLng(activity.currentLocation.getLatitude(), activity.currentLocation.getLongitude());
    }
    return new LatLng(activity.preferenceHelper.getLastLatitude(), activity.preferenceHelper.getLastLongitude());
  }

  /**
   * Back to the map with no trip left.
   */
  private void endTrip() {
    currentTrip.clearData();
    activity.preferenceHelper.clearTripData();
    activity.showMapFragment();
  }

  private void showStatus(int status) {
    // The ended state leaves providerStatus and the panels as they were and opens the invoice.
    if (status == STATUS_ENDED) {
      activity.showInvoice();
      return;
    }
    providerStatus = status;
    // State 0 shows the request panel, and any other state shows the trip panel.
    requestLayout.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
    tripLayout.setVisibility(status == 0 ? View.GONE : View.VISIBLE);
    switch (status) {
      case STATUS_ARRIVED:
        tripActionButton.setText(R.string.screens_trip_start);
        break;
      case STATUS_STARTED:
        tripActionButton.setText(R.string.screens_trip_end);
        break;
      // Covers accepted (1) and any unlisted state: the next step offered is "arrived".
      default:
        tripActionButton.setText(R.string.screens_trip_arrived);
        break;
    }
    // Redrawn because the route's endpoints depend on the state.
    drawRoute();
  }

  /**
   * Before the start the route leads to the pickup, afterwards to the destination.
   */
  private void drawRoute() {
    // No route is drawn for a request that has not been answered.
    if (googleMap == null || trip == null || providerStatus == 0) {
      return;
    }
    LatLng pickup = toLatLng(trip.getSourceLocation());
    if (providerStatus == STATUS_STARTED) {
      directionsDrawer.drawRoute(pickup, toLatLng(trip.getDestinationLocation()), true);
    } else {
      directionsDrawer.drawRoute(getDriverLocation(), pickup, true);
    }
  }

  private void respondToTrip(final int accepted) {
    AppUtils.showProgressDialog(activity);
    try {
      JSONObject object = tripObject();
      object.put("is_provider_accepted", accepted);
      ApiClient.getRetrofit().create(ApiService.class).respondToTrip(ApiClient.toJsonBody(object))
          .enqueue(new ErrorCodeCallback<IsSuccessResponse>(activity) {
            @Override
            public void onSuccess(IsSuccessResponse data) {
              AppUtils.hideProgressDialog();
              if (accepted == 1) {
                // The acceptance is recorded in preferences before the accepted state is shown.
                activity.preferenceHelper.setIsTripAccepted(1);
                activity.preferenceHelper.setTripActive(true);
                showStatus(STATUS_ACCEPTED);
              } else {
                endTrip();
              }
            }

            @Override
            public void onError(String message, int errorCode) {
              AppUtils.hideProgressDialog();
              AppUtils.showToast(message, activity);
              // A failed accept ends the trip locally. A failed reject keeps the request on
              // screen, where the next tick can still close it.
              if (accepted == 1) {
                endTrip();
              }
            }
          });
    } catch (JSONException e) {
      AppUtils.hideProgressDialog();
      ErrorLogger.log(DialogHostFragment.class.getSimpleName(), e);
    }
  }

  private void setTripStatus(final int status) {
    AppUtils.showProgressDialog(activity);
    try {
      // State changes carry the driver's position.
      JSONObject object = tripObjectWithLocation();
      object.put("is_provider_status", status);
      ApiClient.getRetrofit().create(ApiService.class).setTripStatus(ApiClient.toJsonBody(object))
          .enqueue(new ToastErrorCallback<TripStatusResponse>(activity) {
            @Override
            public void onSuccess(TripStatusResponse data) {
              AppUtils.hideProgressDialog();
              // When the reply has no rider, the one already held is reused so showTrip still has
              // a rider to read.
              showTrip(data.getTrip(), data.getUser() == null ? user : data.getUser());
              // The display follows the state the server returned, not the state that was
              // requested.
              showStatus(data.getIsProviderStatus());
              if (data.getIsProviderStatus() == STATUS_STARTED) {
                // The trip's points start here: the update service clears its stored points and
                // sends the first one.
                activity.bindService(new Intent(activity, QueenCarUpdateService.class),
                    serviceConnection, Context.BIND_AUTO_CREATE);
              }
            }
          });
    } catch (JSONException e) {
      AppUtils.hideProgressDialog();
      ErrorLogger.log(DialogHostFragment.class.getSimpleName(), e);
    }
  }

  /**
   * Reads the trip, its rider and its state: when the screen opens (also when it is reopened)
   * and after the rider changed the destination.
   */
  private void loadTripStatus() {
    try {
      ApiClient.getRetrofit().create(ApiService.class).getTripStatus(ApiClient.toJsonBody(tripObject()))
          .enqueue(new ErrorCodeCallback<TripStatusResponse>(activity) {
            @Override
            public void onSuccess(TripStatusResponse data) {
              // The reply can arrive after the fragment has been removed, when its views and
              // activity are no longer in use.
              if (isAdded()) {
                showTrip(data.getTrip(), data.getUser());
                showStatus(data.getIsProviderStatus());
              }
            }

            @Override
            public void onError(String message, int errorCode) {
              // On error the screen keeps whatever it already shows.
              AppUtils.showToast(message, activity);
            }
          });
    } catch (JSONException e) {
      ErrorLogger.log(DialogHostFragment.class.getSimpleName(), e);
    }
  }

  private void showTrip(Trip trip, User user) {
    this.trip = trip;
    this.user = user;
    // The rider's name, picture and the distance unit are copied into CurrentTrip for the screens
    // that follow.
    currentTrip.setUserFirstName(user.getFirstName());
    currentTrip.setUserLastName(user.getLastName());
    currentTrip.setUserProfileImage(user.getPicture());
    currentTrip.setUnit(trip.getUnit());
    userNameText.setText(user.getFirstName() + " " + user.getLastName());
    pickupText.setText(trip.getSourceAddress());
    destinationText.setText(trip.getDestinationAddress());
    Glide.with(activity).load(user.getPicture())
        .placeholder(R.drawable.ellipse).error(R.drawable.ellipse).into(userImage);
    LatLng pickup = toLatLng(trip.getSourceLocation());
    // Without a pickup location there is no fare request and no distance text.
    if (pickup != null) {
      fareEstimator.requestFare(pickup.latitude, pickup.longitude, trip.getServiceTypeId());
      showPickupDistance(pickup);
    }
  }

  /**
   * How far the pickup is from the driver, by the distance-matrix API: its distance and time texts.
   */
  private void showPickupDistance(LatLng pickup) {
    LatLng driver = getDriverLocation();
    HashMap<String, String> options = new HashMap<>();
    // One origin and one destination, each given as "latitude,longitude", so the reply has one row
    // holding one element.
    options.put("origins", driver.latitude + "," + driver.longitude);
    options.put("destinations", pickup.latitude + "," + pickup.longitude);
    options.put("key", activity.preferenceHelper.getGoogleServerKey());
    // A separate Retrofit instance is built on MAPS_BASE_URL for this call.
    new ApiClient().buildRetrofit(ApiClient.MAPS_BASE_URL).create(ApiService.class).getDistanceMatrix(options)
        .enqueue(new Callback<ResponseBody>() {
          @Override
          public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // Error replies, empty bodies and replies that arrive after the fragment has left are
            // ignored.
            if (!response.isSuccessful() || response.body() == null || !isAdded()) {
              return;
            }
            try {
              // Reads rows[0].elements[0]. A missing key throws JSONException, which is logged,
              // and the text keeps its previous value.
              JSONObject element = new JSONObject(response.body().string()).getJSONArray("rows")
                  .getJSONObject(0).getJSONArray("elements").getJSONObject(0);
              pickupDistanceText.setText(element.getJSONObject("distance").getString("text") + " - "
                  + element.getJSONObject("duration").getString("text"));
            } catch (JSONException | IOException e) {
              ErrorLogger.log(DialogHostFragment.class.getSimpleName(), e);
            }
          }

          @Override
          public void onFailure(Call<ResponseBody> call, Throwable t) {
            ErrorLogger.log(DialogHostFragment.class.getSimpleName(), t);
          }
        });
  }

  /**
   * The points driven since the start, as the server stored them from the location updates.
   */
  private void showDrivenPath() {
    try {
      ApiClient.getRetrofit().create(ApiService.class).getGoogleMapPath(ApiClient.toJsonBody(tripObject()))
          .enqueue(new Callback<TripPathResponse>() {
            @Override
            public void onResponse(Call<TripPathResponse> call, Response<TripPathResponse> response) {
              // The driven path can only be drawn when the map is ready and the reply holds trip
              // locations.
              if (googleMap == null || response.body() == null || !response.body().isSuccess()
                  || response.body().getTriplocation() == null) {
                return;
              }
              PolylineOptions driven = new PolylineOptions();
              for (List<Double> point : response.body().getTriplocation().getStartTripToEndTripLocations()) {
                // Each stored point is a [latitude, longitude] list, converted the same way as the
                // trip's own locations.
                driven.add(toLatLng(point));
              }
              // Added after onRouteReady's clear and route polyline, so it is drawn over the
              // planned route.
              googleMap.addPolyline(driven);
            }

            @Override
            public void onFailure(Call<TripPathResponse> call, Throwable t) {
              ErrorLogger.log(DialogHostFragment.class.getSimpleName(), t);
            }
          });
    } catch (JSONException e) {
      ErrorLogger.log(DialogHostFragment.class.getSimpleName(), e);
    }
  }

  /**
   * A location is [latitude, longitude]; a trip with no destination yet has none.
   */
  private static LatLng toLatLng(List<Double> location) {
    // Fewer than two values cannot form a position, so null is returned.
    if (location == null || location.size() < 2) {
      return null;
    }
    return new LatLng(location.get(0), location.get(1));
  }

  private void saveRoute(List<LatLng> points) {
    try {
      // Points (12.5, 77.25) and (12.75, 77.5) become [[12.5,77.25],[12.75,77.5]].
      JSONArray path = new JSONArray();
      for (LatLng point : points) {
        JSONArray location = new JSONArray();
        location.put(point.latitude);
        location.put(point.longitude);
        path.put(location);
      }
      JSONObject object = tripObject();
      // The path is sent as a JSON string inside the body, not as a nested array.
      object.put("googlePickUpLocationToDestinationLocation", path.toString());
      ApiClient.getRetrofit().create(ApiService.class).setGoogleMapPath(ApiClient.toJsonBody(object))
          .enqueue(new Callback<IsSuccessResponse>() {
            // The success reply is not used.
            @Override
            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
            }

            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
              ErrorLogger.log(DialogHostFragment.class.getSimpleName(), t);
            }
          });
    } catch (JSONException e) {
      ErrorLogger.log(DialogHostFragment.class.getSimpleName(), e);
    }
  }

  /**
   * The trip ends only where the server accepts the driver's place as the destination.
   */
  private void checkDestination() {
    AppUtils.showProgressDialog(activity);
    try {
      ApiClient.getRetrofit().create(ApiService.class).checkDestination(ApiClient.toJsonBody(tripObjectWithLocation()))
          .enqueue(new ToastErrorCallback<IsSuccessResponse>(activity) {
            @Override
            public void onSuccess(IsSuccessResponse data) {
              // The progress dialog stays open through completeTrip, which hides it on success.
              completeTrip();
            }
          });
    } catch (JSONException e) {
      AppUtils.hideProgressDialog();
      ErrorLogger.log(DialogHostFragment.class.getSimpleName(), e);
    }
  }

  private void completeTrip() {
    try {
      ApiClient.getRetrofit().create(ApiService.class).completeTrip(ApiClient.toJsonBody(tripObjectWithLocation()))
          .enqueue(new ToastErrorCallback<IsSuccessResponse>(activity) {
            @Override
            public void onSuccess(IsSuccessResponse data) {
              AppUtils.hideProgressDialog();
              // The invoice is shown only after the server has completed the trip.
              activity.showInvoice();
            }
          });
    } catch (JSONException e) {
      AppUtils.hideProgressDialog();
      ErrorLogger.log(DialogHostFragment.class.getSimpleName(), e);
    }
  }

  private void showCancelTripDialog() {
    AppUtils.showProgressDialog(activity);
    // The limits are fetched for the "provider" side before the dialog opens, so the dialog can
    // show the limit and the count.
    ApiClient.getRetrofit().create(ApiService.class)
        .getCancellationLimits(activity.preferenceHelper.getTripId(), "provider")
        .enqueue(new ToastErrorCallback<CancellationLimitsResponse>(activity) {
          @Override
          public void onSuccess(CancellationLimitsResponse data) {
            AppUtils.hideProgressDialog();
            cancelTripDialog = new CancelTripDialog(activity)
                .setCancellationCounts(data.getLimit(), data.getCount())
                .setListener(new DialogActionHandler(DialogHostFragment.this));
            cancelTripDialog.show();
          }
        });
  }

  private void showCallMethodDialog() {
    callMethodDialog = new CallMethodDialog(activity) {
      @Override
      public void onPhoneClick() {
        // The dialog is dismissed before leaving for the dialer or the call screen.
        dismiss();
        startActivity(new Intent(Intent.ACTION_DIAL,
            Uri.parse("tel:" + user.getCountryPhoneCode() + user.getPhone())));
      }

      @Override
      public void onTwilioClick() {
        dismiss();
        Intent intent = new Intent(activity, CallActivity.class);
        // The rider's id, name and picture travel as a CallerInfo extra, keyed by that class's
        // name.
        intent.putExtra(CallerInfo.class.getName(), new CallerInfo(user.getId(),
            user.getFirstName(), user.getLastName(), user.getPicture()));
        startActivity(intent);
      }
    };
    callMethodDialog.show();
  }
}
