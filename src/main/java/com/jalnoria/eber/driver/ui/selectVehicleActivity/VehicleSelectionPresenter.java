/*
 * Connects the vehicle screen to app-wide stores reached through MyApplication.getAppComponent().
 * It loads service types, settings, vehicles and city types, and feeds the results into a
 * VehicleAdapter and a ServiceTypeAdapter. Four Subscriber objects, built once in the constructor,
 * hide the progress dialog and update an adapter; the vehicle and settings ones also report counts
 * to the VehicleSelectionListener, and every error shows a toast. registerObservers must run
 * before fetchVehicleTypes, and unregisterObservers removes the same instances. The presenter also
 * listens to both adapters, turning a type toggle or vehicle check into a store update and a
 * vehicle tap into onVehicleChosen.
 */
package com.jalnoria.eber.driver.ui.selectVehicleActivity;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnoria.eber.driver.MyApplication;
import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.provider.geocode.GeoCodeState;
import com.jalnoria.eber.driver.provider.base.Subscriber;
import com.jalnoria.eber.driver.provider.citytype.CityTypeState;
import com.jalnoria.eber.driver.provider.servicetype.ServiceTypeListView;
import com.jalnoria.eber.driver.provider.settings.SettingsMapView;
import com.jalnoria.eber.driver.provider.vehicle.VehicleListView;
import com.jalnoria.eber.driver.ui.adapter.ServiceTypeAdapter;
import com.jalnoria.eber.driver.ui.adapter.VehicleAdapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Implements both adapter listener interfaces, so each adapter calls back into this presenter.
 */
public final class VehicleSelectionPresenter implements ServiceTypeAdapter.ServiceTypeToggleListener, VehicleAdapter.VehicleActionListener {

    /**
     * providerId and token go with every settings, vehicle and city type request.
     */
    private final String providerId;
    private final String token;
    private final String googleServerKey;
    /**
     * The coordinates are used only for the reverse geocode in fetchVehicleTypes.
     */
    private final double latitude;
    private final double longitude;
    /**
     * Used for the progress dialog, for toasts and to build the adapters.
     */
    private final AppCompatActivity context;
    private final VehicleSelectionListener uiListener;
    private final ServiceTypeAdapter serviceTypeAdapter;
    private final VehicleAdapter vehicleAdapter;
    private boolean isOnTrip;
    /**
     * The subscribers are final so the instance passed to unsubscribe is the one that was
     * subscribed.
     */
    private final Subscriber<VehicleListView> vehicleListObserver;
    private final Subscriber<SettingsMapView> settingsObserver;
    private final Subscriber<ServiceTypeListView> serviceTypeObserver;
    private final Subscriber<CityTypeState> cityTypeObserver;

    /**
     * Callbacks to the screen: a tapped vehicle, the vehicle count and the number of selected
     * service types.
     */
    public interface VehicleSelectionListener {
        void onVehicleChosen(String vehicleId);
        void onVehicleCountChanged(int count);
        void onTypeCountChanged(int count);
    }

    public VehicleSelectionPresenter(
            String providerId,
            String token,
            String googleServerKey,
            double latitude,
            double longitude,
            AppCompatActivity context,
            VehicleSelectionListener uiListener
    ) {
        this.providerId = providerId;
        this.token = token;
        this.googleServerKey = googleServerKey;
        this.latitude = latitude;
        this.longitude = longitude;
        this.context = context;
        this.uiListener = uiListener;
        // isOnTrip is always false here, because nothing assigns it before these constructors
        // run.
        this.serviceTypeAdapter = new ServiceTypeAdapter(context, isOnTrip, this);
        this.vehicleAdapter = new VehicleAdapter(context, isOnTrip, this);
        this.vehicleListObserver = new Subscriber<VehicleListView>() {
            @Override
            public void onStateChanged(VehicleListView state, String byAction) {

                AppUtils.hideProgressDialog();
                // Receives the vehicle list, which goes to the VehicleAdapter.
                getVehicleAdapter().setVehicles(state);
                // The reported count is the list size, which the screen uses to show or hide the
                // add button and the list.
                uiListener.onVehicleCountChanged(state.size());
                // A newly selected vehicle changes the provider's settings, so both lists are reloaded
                if ("ACTION_VEHICLE_DID_SELECTED".equals(byAction)) {
                    MyApplication.getAppComponent().getSettingsStore().loadSettings(providerId, token);
                    MyApplication.getAppComponent().getVehicleProvider().loadVehicles(providerId, token);
                }
            }

            @Override
            public void onError(String message) {

                AppUtils.hideProgressDialog();
                AppUtils.showToast(message, context);
            }
        };
        this.settingsObserver = new Subscriber<SettingsMapView>() {
            @Override
            public void onStateChanged(SettingsMapView state, String byAction) {

                AppUtils.hideProgressDialog();
                // The settings map marks which service types are selected, and its entry count
                // decides whether the screen shows the types title.
                getServiceTypeAdapter().setSelectedTypes(state.asMap());
                uiListener.onTypeCountChanged(state.entryCount());
            }

            @Override
            public void onError(String message) {

                AppUtils.hideProgressDialog();
                AppUtils.showToast(message, context);
            }
        };
        this.serviceTypeObserver = new Subscriber<ServiceTypeListView>() {
            @Override
            public void onStateChanged(ServiceTypeListView state, String byAction) {

                AppUtils.hideProgressDialog();
                // The full service type list goes to the adapter, separately from the selected set
                // and the city data.
                getServiceTypeAdapter().setGlobalTypes(state);
            }

            @Override
            public void onError(String message) {

                AppUtils.hideProgressDialog();
                AppUtils.showToast(message, context);
            }
        };
        this.cityTypeObserver = new Subscriber<CityTypeState>() {
            @Override
            public void onStateChanged(CityTypeState state, String byAction) {

                AppUtils.hideProgressDialog();
                // City type data arrives only after a reverse geocode has succeeded in
                // fetchVehicleTypes.
                getServiceTypeAdapter().setCityData(state);
            }

            @Override
            public void onError(String message) {

                AppUtils.hideProgressDialog();
                AppUtils.showToast(message, context);
            }
        };
    }

    public final ServiceTypeAdapter getServiceTypeAdapter() {
        return this.serviceTypeAdapter;
    }

    public final VehicleAdapter getVehicleAdapter() {
        return this.vehicleAdapter;
    }

    public final void fetchVehicleTypes() {
        // One dialog covers all four loads, and each subscriber hides it on its first result or
        // error, so it can close before the other loads finish.
        AppUtils.showProgressDialog(context);
        MyApplication.getAppComponent().getServiceTypeStore().loadServiceTypes();
        MyApplication.getAppComponent().getSettingsStore().loadSettings(providerId, token);
        MyApplication.getAppComponent().getVehicleProvider().loadVehicles(providerId, token);
        // City types depend on the address resolved from the last known location
        MyApplication.getAppComponent().getGeoCodeStore().reverseGeocode(googleServerKey, latitude, longitude, new Function1<GeoCodeState, Unit>() {
            @Override
            public Unit invoke(GeoCodeState address) {

                // The resolved country, city and sub-admin city, plus the resolved coordinates,
                // form the city type request.
                MyApplication.getAppComponent().getCityTypeStore().requestCityTypes(providerId, token, address.getCountryName(), address.getCityName(), address.getSubAdminCity(), address.getLatitude(), address.getLongitude());
                return Unit.INSTANCE;
            }
        }, new Function1<String, Unit>() {
            @Override
            public Unit invoke(String it) {

                // On a geocode failure the message is shown and no city types are requested.
                AppUtils.showToast(it, context);
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void onTypeToggled(String typeId, boolean isChecked) {

        // The dialog is hidden again by the next state or error that reaches a subscriber.
        AppUtils.showProgressDialog(context);
        MyApplication.getAppComponent().getSettingsStore().updateSettings(providerId, token, typeId, isChecked);
    }

    @Override
    public void onVehicleClicked(String vehicleId) {

        // A tap is only forwarded; the screen decides what to open.
        uiListener.onVehicleChosen(vehicleId);
    }

    @Override
    public void onVehicleChecked(String vehicleId) {

        // Selecting a vehicle goes through the vehicle provider, whose subscriber reloads settings
        // and vehicles on a selection action.
        AppUtils.showProgressDialog(context);
        MyApplication.getAppComponent().getVehicleProvider().selectVehicle(providerId, token, vehicleId);
    }

    public final void registerObservers() {
        // Clears any dialog left from before, so a fresh fetch starts without a stale one.
        AppUtils.hideProgressDialog();
        MyApplication.getAppComponent().getServiceTypeStore().subscribe(serviceTypeObserver);
        MyApplication.getAppComponent().getSettingsStore().subscribe(settingsObserver);
        MyApplication.getAppComponent().getCityTypeStore().subscribe(cityTypeObserver);
        MyApplication.getAppComponent().getVehicleProvider().subscribe(vehicleListObserver);
    }

    public final void unregisterObservers() {
        AppUtils.hideProgressDialog();
        MyApplication.getAppComponent().getServiceTypeStore().unsubscribe(serviceTypeObserver);
        MyApplication.getAppComponent().getSettingsStore().unsubscribe(settingsObserver);
        MyApplication.getAppComponent().getCityTypeStore().unsubscribe(cityTypeObserver);
        MyApplication.getAppComponent().getVehicleProvider().unsubscribe(vehicleListObserver);
    }
}
