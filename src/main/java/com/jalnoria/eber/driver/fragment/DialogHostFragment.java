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
import com.jalnoria.eber.driver.models.responsemodels.CancellationLimitsResponse;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The trip screen over CurrentTrip: a new request (rider, pickup, destination, service type and
 * fare) to accept or reject, then the running trip (arrived, started, ended) with its route, a
 * call to the rider and a cancel with a reason.
 */
public class DialogHostFragment extends BaseFragment implements FareEstimator.FareListener,
    DirectionsDrawer.RouteCallback, MainDrawerActivity.TickListener {

  /**
   * The provider's trip states, as settripstatus and providergettripstatus carry them.
   */
  private static final int STATUS_ACCEPTED = 1;
  private static final int STATUS_ARRIVED = 4;
  private static final int STATUS_STARTED = 6;

  CancelTripDialog cancelTripDialog;
  private CallMethodDialog callMethodDialog;
  private CurrentTrip currentTrip;
  private FareEstimator fareEstimator;
  private DirectionsDrawer directionsDrawer;
  private MapView mapView;
  private GoogleMap googleMap;
  private View requestLayout, tripLayout;
  private TextView userNameText, pickupText, destinationText, serviceTypeText, fareText;
  private ImageView userImage;
  private Button tripActionButton;
  private int providerStatus = 0;
  private QueenCarUpdateService updateService;

  private final ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      updateService = ((QueenCarUpdateService.LocalBinder) service).getService();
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
          currentTrip.clearData();
          activity.showMapFragment();
          break;
        case "eber.provider.USER_DESTINATION_UPDATE":
          refreshTrip();
          break;
        case "eber.provider.PROVIDER_TRIP_END":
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
    tripActionButton = view.findViewById(R.id.btnTripAction);
    mapView = view.findViewById(R.id.tripMapView);
    mapView.onCreate(savedInstanceState);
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
    fareEstimator = new FareEstimator(activity.preferenceHelper.getProviderId(),
        activity.preferenceHelper.getSessionToken(), activity.preferenceHelper.getGoogleServerKey(),
        activity, this);
    mapView.getMapAsync(map -> {
      googleMap = map;
      drawRoute();
    });
    userNameText.setText(currentTrip.getUserFirstName() + " " + currentTrip.getUserLastName());
    pickupText.setText(currentTrip.getSrcAddress());
    destinationText.setText(currentTrip.getDestAddress());
    Glide.with(activity).load(currentTrip.getUserProfileImage())
        .placeholder(R.drawable.ellipse).error(R.drawable.ellipse).into(userImage);
    showStatus(currentTrip.getIsProviderAccepted() == 1 ? STATUS_ACCEPTED : 0);
    if (currentTrip.getIsProviderAccepted() == 1) {
      loadTripStatus();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    fareEstimator.addListeners();
    fareEstimator.requestFare(currentTrip.getSrcLatitude(), currentTrip.getSrcLongitude(),
        currentTrip.getServiceTypeId());
    IntentFilter filter = new IntentFilter();
    filter.addAction("eber.provider.USER_CANCEL_TRIP");
    filter.addAction("eber.provider.USER_DESTINATION_UPDATE");
    filter.addAction("eber.provider.PROVIDER_TRIP_END");
    LocalBroadcastManager.getInstance(activity).registerReceiver(tripReceiver, filter);
  }

  @Override
  public void onResume() {
    super.onResume();
    mapView.onResume();
    activity.preferenceHelper.setTripScreenOpen(true);
    // Until it is answered, the request is checked on each drawer tick; one the server no longer
    // gives (not answered in time) closes this screen.
    activity.setTickListener(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    mapView.onPause();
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
        respondToTrip(1);
        break;
      case R.id.btnTripReject:
        respondToTrip(0);
        break;
      case R.id.btnTripAction:
        if (providerStatus == STATUS_STARTED) {
          checkDestination();
        } else {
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
    if (providerStatus != 0) {
      return;
    }
    try {
      ApiClient.getRetrofit().create(ApiService.class).getTrips(ApiClient.toJsonBody(tripObject()))
          .enqueue(new Callback<TripsResponse>() {
            @Override
            public void onResponse(Call<TripsResponse> call, Response<TripsResponse> response) {
              if (response.body() != null && isAdded() && providerStatus == 0
                  && !activity.responseChecker.hasValidTrip(response.body())) {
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
      ErrorLogger.log(DialogHostFragment.class.getSimpleName(), e);
    }
  }

  @Override
  public void showFare(String serviceTypeName, double pricePerUnitDistance, String serviceTypeImageUrl) {
    serviceTypeText.setText(serviceTypeName);
    fareText.setText(activity.responseChecker.amountFormat.format(pricePerUnitDistance) + " "
        + currentTrip.getCurrency() + "/" + AppUtils.getUnitText(activity, currentTrip.getUnit()));
  }

  @Override
  public void onRouteReady(PolylineOptions polylineOptions, List<LatLng> latLngList, int routeId) {
    if (googleMap != null) {
      googleMap.clear();
      googleMap.addPolyline(polylineOptions);
    }
    if (providerStatus == STATUS_STARTED) {
      saveRoute(polylineOptions.getPoints());
    }
  }

  /**
   * Sends the rider cancellation the driver confirmed in cancelTripDialog.
   */
  public void cancelTrip(String reason) {
    AppUtils.showProgressDialog(activity);
    try {
      JSONObject object = tripObject();
      object.put("cancel_reason", reason);
      ApiClient.getRetrofit().create(ApiService.class).cancelTripByProvider(ApiClient.toJsonBody(object))
          .enqueue(new ErrorCodeCallback<IsSuccessResponse>(activity) {
            @Override
            public void onSuccess(IsSuccessResponse data) {
              AppUtils.hideProgressDialog();
              endTrip();
            }

            @Override
            public void onError(String message, int errorCode) {
              AppUtils.hideProgressDialog();
              AppUtils.showToast(message, activity);
            }
          });
    } catch (JSONException e) {
      AppUtils.hideProgressDialog();
      ErrorLogger.log(DialogHostFragment.class.getSimpleName(), e);
    }
  }

  private JSONObject tripObject() throws JSONException {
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
    providerStatus = status;
    requestLayout.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
    tripLayout.setVisibility(status == 0 ? View.GONE : View.VISIBLE);
    switch (status) {
      case STATUS_ARRIVED:
        tripActionButton.setText(R.string.screens_trip_start);
        break;
      case STATUS_STARTED:
        tripActionButton.setText(R.string.screens_trip_end);
        break;
      default:
        tripActionButton.setText(R.string.screens_trip_arrived);
        break;
    }
    drawRoute();
  }

  /**
   * Before the start the route leads to the pickup, afterwards to the destination.
   */
  private void drawRoute() {
    if (googleMap == null || providerStatus == 0) {
      return;
    }
    LatLng pickup = new LatLng(currentTrip.getSrcLatitude(), currentTrip.getSrcLongitude());
    if (providerStatus == STATUS_STARTED) {
      directionsDrawer.drawRoute(pickup,
          new LatLng(currentTrip.getDestLatitude(), currentTrip.getDestLongitude()), true);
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
                currentTrip.setIsProviderAccepted(1);
                showStatus(STATUS_ACCEPTED);
              } else {
                endTrip();
              }
            }

            @Override
            public void onError(String message, int errorCode) {
              AppUtils.hideProgressDialog();
              AppUtils.showToast(message, activity);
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
      JSONObject object = tripObjectWithLocation();
      object.put("is_provider_status", status);
      ApiClient.getRetrofit().create(ApiService.class).setTripStatus(ApiClient.toJsonBody(object))
          .enqueue(new ErrorCodeCallback<TripStatusResponse>(activity) {
            @Override
            public void onSuccess(TripStatusResponse data) {
              AppUtils.hideProgressDialog();
              showStatus(data.getIsProviderStatus());
              if (data.getIsProviderStatus() == STATUS_STARTED) {
                // The trip's points start here: the update service clears its stored points and
                // sends the first one.
                activity.bindService(new Intent(activity, QueenCarUpdateService.class),
                    serviceConnection, Context.BIND_AUTO_CREATE);
              }
            }

            @Override
            public void onError(String message, int errorCode) {
              AppUtils.hideProgressDialog();
              AppUtils.showToast(message, activity);
            }
          });
    } catch (JSONException e) {
      AppUtils.hideProgressDialog();
      ErrorLogger.log(DialogHostFragment.class.getSimpleName(), e);
    }
  }

  /**
   * Reads the trip again after the rider changed the destination, and redraws its route.
   */
  private void refreshTrip() {
    try {
      ApiClient.getRetrofit().create(ApiService.class).getTrips(ApiClient.toJsonBody(tripObject()))
          .enqueue(new Callback<TripsResponse>() {
            @Override
            public void onResponse(Call<TripsResponse> call, Response<TripsResponse> response) {
              if (response.body() != null && isAdded()) {
                activity.responseChecker.parseTrips(response.body());
                destinationText.setText(currentTrip.getDestAddress());
                drawRoute();
              }
            }

            @Override
            public void onFailure(Call<TripsResponse> call, Throwable t) {
              ErrorLogger.log(DialogHostFragment.class.getSimpleName(), t);
            }
          });
    } catch (JSONException e) {
      ErrorLogger.log(DialogHostFragment.class.getSimpleName(), e);
    }
  }

  /**
   * Reads the trip's state again when the screen is reopened.
   */
  private void loadTripStatus() {
    try {
      ApiClient.getRetrofit().create(ApiService.class).getTripStatus(ApiClient.toJsonBody(tripObject()))
          .enqueue(new ErrorCodeCallback<TripStatusResponse>(activity) {
            @Override
            public void onSuccess(TripStatusResponse data) {
              if (isAdded()) {
                showStatus(data.getIsProviderStatus() == 0 ? STATUS_ACCEPTED : data.getIsProviderStatus());
              }
            }

            @Override
            public void onError(String message, int errorCode) {
              AppUtils.showToast(message, activity);
            }
          });
    } catch (JSONException e) {
      ErrorLogger.log(DialogHostFragment.class.getSimpleName(), e);
    }
  }

  private void saveRoute(List<LatLng> points) {
    try {
      JSONArray path = new JSONArray();
      for (LatLng point : points) {
        JSONArray location = new JSONArray();
        location.put(point.latitude);
        location.put(point.longitude);
        path.put(location);
      }
      JSONObject object = tripObject();
      object.put("googlePickUpLocationToDestinationLocation", path.toString());
      ApiClient.getRetrofit().create(ApiService.class).setGoogleMapPath(ApiClient.toJsonBody(object))
          .enqueue(new Callback<IsSuccessResponse>() {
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
          .enqueue(new ErrorCodeCallback<IsSuccessResponse>(activity) {
            @Override
            public void onSuccess(IsSuccessResponse data) {
              completeTrip();
            }

            @Override
            public void onError(String message, int errorCode) {
              AppUtils.hideProgressDialog();
              AppUtils.showToast(message, activity);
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
          .enqueue(new ErrorCodeCallback<IsSuccessResponse>(activity) {
            @Override
            public void onSuccess(IsSuccessResponse data) {
              AppUtils.hideProgressDialog();
              activity.showInvoice();
            }

            @Override
            public void onError(String message, int errorCode) {
              AppUtils.hideProgressDialog();
              AppUtils.showToast(message, activity);
            }
          });
    } catch (JSONException e) {
      AppUtils.hideProgressDialog();
      ErrorLogger.log(DialogHostFragment.class.getSimpleName(), e);
    }
  }

  private void showCancelTripDialog() {
    AppUtils.showProgressDialog(activity);
    ApiClient.getRetrofit().create(ApiService.class)
        .getCancellationLimits(activity.preferenceHelper.getTripId(), "provider")
        .enqueue(new ErrorCodeCallback<CancellationLimitsResponse>(activity) {
          @Override
          public void onSuccess(CancellationLimitsResponse data) {
            AppUtils.hideProgressDialog();
            cancelTripDialog = new CancelTripDialog(activity)
                .setCancellationCounts(data.getLimit(), data.getCount())
                .setListener(new DialogActionHandler(DialogHostFragment.this));
            cancelTripDialog.show();
          }

          @Override
          public void onError(String message, int errorCode) {
            AppUtils.hideProgressDialog();
            AppUtils.showToast(message, activity);
          }
        });
  }

  private void showCallMethodDialog() {
    callMethodDialog = new CallMethodDialog(activity) {
      @Override
      public void onPhoneClick() {
        dismiss();
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + currentTrip.getUserPhone())));
      }

      @Override
      public void onTwilioClick() {
        dismiss();
        Intent intent = new Intent(activity, CallActivity.class);
        intent.putExtra(CallerInfo.class.getName(), new CallerInfo(currentTrip.getUserId(),
            currentTrip.getUserFirstName(), currentTrip.getUserLastName(),
            currentTrip.getUserProfileImage()));
        startActivity(intent);
      }
    };
    callMethodDialog.show();
  }
}
