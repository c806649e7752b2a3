/*
 * Backs a screen that adds or edits a driver's vehicle by connecting three app stores (vehicle,
 * service types, city types) to a ServiceTypeAdapter and a VehicleUiListener. Request methods show
 * a progress dialog and call a store, and each subscriber hides the dialog on its next state or
 * error. onStart subscribes the listeners and onStop unsubscribes them, so requests are meant to
 * run between the two. vehicleId may start null for a new vehicle and is then taken from the first
 * vehicle state that carries an id, after which uploads and updates use it. fetchVehicleTypes
 * reverse-geocodes the fixed position and chains that into a city-type request.
 */
package com.jalnoria.eber.driver.ui.addVehicleDetailActivity;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnoria.eber.driver.MyApplication;
import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.models.Vehicle;
import com.jalnoria.eber.driver.provider.base.Subscriber;
import com.jalnoria.eber.driver.provider.citytype.CityTypeState;
import com.jalnoria.eber.driver.provider.geocode.GeoCodeState;
import com.jalnoria.eber.driver.provider.servicetype.ServiceTypeListView;
import com.jalnoria.eber.driver.vehicle.VehicleState;
import com.jalnoria.eber.driver.ui.adapter.ServiceTypeAdapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import okhttp3.MultipartBody;

import java.util.List;
import java.util.Map;

public final class AddVehicleDetailPresenter {
    private final String providerId;
    private final String token;
    /**
     * Not final: it is null or empty for a new vehicle, and vehicleListener fills it in once, only
     * while it is null; an empty string passed in is never replaced.
     */
    private String vehicleId;
    private final String googleServerKey;
    private final double latitude;
    private final double longitude;
    private final AppCompatActivity context;
    private final VehicleUiListener uiListener;
    private final ServiceTypeAdapter serviceTypeAdapter;
    private final Subscriber<CityTypeState> cityTypeListener;
    private final Subscriber<ServiceTypeListView> serviceTypeListener;
    private final Subscriber<VehicleState> vehicleListener;

    public AddVehicleDetailPresenter(String providerId, String token, String vehicleId, String googleServerKey, double latitude, double longitude, AppCompatActivity context, VehicleUiListener uiListener) {
        this.providerId = providerId;
        this.token = token;
        this.vehicleId = vehicleId;
        this.googleServerKey = googleServerKey;
        this.latitude = latitude;
        this.longitude = longitude;
        this.context = context;
        this.uiListener = uiListener;
        // The adapter gets TypeSelectionListener, whose toggle handler does nothing, so this
        // presenter does not act on selection changes.
        this.serviceTypeAdapter = new ServiceTypeAdapter(this.context, true, new TypeSelectionListener());
        this.vehicleListener = new Subscriber<VehicleState>() {
            @Override
            public void onStateChanged(VehicleState state, String byAction) {
                AppUtils.hideProgressDialog();
                // Only this action triggers onVehicleChanged, and it fires before onVehicleLoaded;
                // every other action still reaches onVehicleLoaded below.
                if ("ACTION_VEHICLE_DID_UPDATE".equals(byAction)) {
                    AddVehicleDetailPresenter.this.uiListener.onVehicleChanged();
                }
                // Remember the id of a newly created vehicle
                if (AddVehicleDetailPresenter.this.vehicleId == null) {
                    Vehicle vehicle = state.getVehicle();
                    if (vehicle != null) {
                        String id = vehicle.getId();
                        if (id != null) {
                            AddVehicleDetailPresenter.this.vehicleId = id;
                        }
                    }
                }
                // The listener sees the state before the adapter's selection is updated from it.
                AddVehicleDetailPresenter.this.uiListener.onVehicleLoaded(state);
                Vehicle vehicle = state.getVehicle();
                if (vehicle != null) {
                    // A missing vehicle or a null map leaves the adapter's earlier selection in
                    // place.
                    Map<String, Boolean> availableServiceTypes = vehicle.getAvailableServiceTypes();
                    if (availableServiceTypes != null) {
                        getServiceTypeAdapter().setSelectedTypes(availableServiceTypes);
                    }
                }
            }

            @Override
            public void onError(String message) {
                // The error message is dropped; only the dialog is closed.
                AppUtils.hideProgressDialog();
            }
        };
        this.serviceTypeListener = new Subscriber<ServiceTypeListView>() {
            @Override
            public void onStateChanged(ServiceTypeListView state, String byAction) {
                AppUtils.hideProgressDialog();
                // Global types and city data reach the adapter through separate stores, so either
                // may arrive first.
                getServiceTypeAdapter().setGlobalTypes(state);
            }

            @Override
            public void onError(String message) {
                AppUtils.hideProgressDialog();
            }
        };
        this.cityTypeListener = new Subscriber<CityTypeState>() {
            @Override
            public void onStateChanged(CityTypeState state, String byAction) {
                AppUtils.hideProgressDialog();
                getServiceTypeAdapter().setCityData(state);
            }

            @Override
            public void onError(String message) {
                AppUtils.hideProgressDialog();
            }
        };
    }

    public final ServiceTypeAdapter getServiceTypeAdapter() {
        return this.serviceTypeAdapter;
    }

    public final void uploadDocument(String documentId, String uniqueCode, String expiredDate, MultipartBody.Part documentPart) {
        // With no vehicle id the call does nothing: no dialog is shown and no upload is sent.
        String currentVehicleId = this.vehicleId;
        if (currentVehicleId != null) {
            AppUtils.showProgressDialog(this.context);
            MyApplication.getAppComponent().vehicleStore().uploadDocument(this.providerId, this.token, currentVehicleId, documentId, uniqueCode, expiredDate, documentPart);
        }
    }

    /**
     * No vehicle id is passed; the new vehicle's id is learned later through vehicleListener.
     */
    public final void addVehicle(String vehicleName, String plateNo, String model, String color, String passingYear, List<String> accessibility) {
        AppUtils.showProgressDialog(this.context);
        MyApplication.getAppComponent().vehicleStore().addVehicle(this.providerId, this.token, vehicleName, plateNo, model, color, passingYear, accessibility);
    }

    public final void fetchVehicleTypes() {
        // The dialog is shown before the id check, so service types and reverse geocoding are
        // requested even for a new vehicle, while vehicle detail is requested only when an id is
        // known.
        AppUtils.showProgressDialog(this.context);
        String currentVehicleId = this.vehicleId;
        if (currentVehicleId != null) {
            MyApplication.getAppComponent().vehicleStore().requestVehicleDetail(this.providerId, this.token, currentVehicleId);
        }
        MyApplication.getAppComponent().getServiceTypeStore().loadServiceTypes();

        // Loads the city types once the current location has been resolved to an address
        final class AddressResolvedCallback extends Lambda implements Function1 {
            AddressResolvedCallback() {
                // Arity 1 for Kotlin's Lambda base, matching the single argument of invoke.
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                // The argument is cast to GeoCodeState; reverseGeocode passes the resolved address
                // here.
                onAddressResolved((GeoCodeState) o);
                // The callback result is unused; Unit.INSTANCE is returned only to satisfy the
                // function interface.
                return Unit.INSTANCE;
            }

            public final void onAddressResolved(GeoCodeState address) {
                // Country, city, sub-administrative area and position of the resolved address are
                // passed on unchanged, in this order.
                MyApplication.getAppComponent().getCityTypeStore().requestCityTypes(providerId, token, address.getCountryName(), address.getCityName(), address.getSubAdminCity(), address.getLatitude(), address.getLongitude());
            }
        }

        final class AddressErrorCallback extends Lambda implements Function1 {
            AddressErrorCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                // The argument is cast to String and shown as a toast; no city types are
                // requested, so the adapter gets no city data from this call.
                onError((String) o);
                return Unit.INSTANCE;
            }

            public final void onError(String message) {
                AppUtils.showToast(message, context);
            }
        }

        // Uses the latitude and longitude fixed at construction, not a fresh location.
        MyApplication.getAppComponent().getGeoCodeStore().reverseGeocode(this.googleServerKey, this.latitude, this.longitude, new AddressResolvedCallback(), new AddressErrorCallback());
    }

    public final void updateVehicle(String vehicleName, String plateNo, String model, String color, String passingYear, List<String> accessibility) {
        // Shown before the id check; if vehicleId is null no update is sent, and the dialog stays
        // until a subscriber callback, onStop or onStart hides it.
        AppUtils.showProgressDialog(this.context);
        String currentVehicleId = this.vehicleId;
        if (currentVehicleId != null) {
            MyApplication.getAppComponent().vehicleStore().updateVehicle(this.providerId, this.token, currentVehicleId, vehicleName, plateNo, model, color, passingYear, accessibility);
        }
    }

    public final void onStop() {
        String savedVehicleId = this.vehicleId;
        // Example: with vehicleId "v1", a stored vehicle "v1" is kept, while a stored "v2", no
        // vehicle or no state clears the store; a null or empty vehicleId always clears it.
        if (savedVehicleId != null && !"".equals(savedVehicleId)) {
            // Keep the stored vehicle only when it is the one being edited
            VehicleState state = MyApplication.getAppComponent().vehicleStore().getValue();
            Vehicle vehicle;
            String id;
            if (state != null && (vehicle = state.getVehicle()) != null) {
                id = vehicle.getId();
            } else {
                id = null;
            }
            if (!savedVehicleId.equals(id)) {
                MyApplication.getAppComponent().vehicleStore().clear();
            }
        } else {
            MyApplication.getAppComponent().vehicleStore().clear();
        }
        // Hidden before unsubscribing because no subscriber callback can close it afterwards.
        AppUtils.hideProgressDialog();
        MyApplication.getAppComponent().vehicleStore().unsubscribe(this.vehicleListener);
        MyApplication.getAppComponent().getServiceTypeStore().unsubscribe(this.serviceTypeListener);
        MyApplication.getAppComponent().getCityTypeStore().unsubscribe(this.cityTypeListener);
    }

    public final void onStart() {
        // Closes any dialog left over from before the screen was stopped.
        AppUtils.hideProgressDialog();
        // Each store is subscribed here and unsubscribed in onStop; calls made outside this window
        // reach no listener of this presenter. A screen for a new vehicle takes no vehicle left
        // in the store.
        if (this.vehicleId == null || "".equals(this.vehicleId)) {
            MyApplication.getAppComponent().vehicleStore().clear();
        }
        MyApplication.getAppComponent().vehicleStore().subscribe(this.vehicleListener);
        MyApplication.getAppComponent().getServiceTypeStore().subscribe(this.serviceTypeListener);
        MyApplication.getAppComponent().getCityTypeStore().subscribe(this.cityTypeListener);
    }

    /**
     * Callbacks into the screen: onVehicleLoaded runs for every vehicle state, and
     * onVehicleChanged runs only after an update action, just before it.
     */
    public interface VehicleUiListener {
        void onVehicleLoaded(VehicleState state);

        void onVehicleChanged();
    }

    /**
     * Handed to ServiceTypeAdapter as its toggle listener; toggles are not forwarded anywhere by
     * this presenter.
     */
    public static final class TypeSelectionListener implements ServiceTypeAdapter.ServiceTypeToggleListener {
        TypeSelectionListener() {
        }

        @Override
        public void onTypeToggled(String typeId, boolean selected) {
            // Toggling a service type needs no handling here
        }
    }
}
