/*
 * Finds and reports the fare for a selected id by joining two app-wide stores: the service type
 * list and the city types for the driver's location. requestFare records the id and then either
 * reuses each store's current value or starts a load. City types are loaded only after the source
 * coordinates are reverse geocoded. updateFare is called only from the two subscribers, so values
 * loaded later reach it only once addListeners has registered them; removeListeners detaches the
 * same instances.
 */
package com.jalnoria.eber.driver.fragment;

import android.content.Context;

import com.jalnoria.eber.driver.MyApplication;
import com.jalnoria.eber.driver.models.ServiceType;
import com.jalnoria.eber.driver.models.datamodels.CityType;
import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.provider.base.Subscriber;
import com.jalnoria.eber.driver.provider.citytype.CityTypeState;
import com.jalnoria.eber.driver.provider.geocode.GeoCodeState;
import com.jalnoria.eber.driver.provider.servicetype.ServiceTypeListView;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class FareEstimator {

    /**
     * Receives the service type's name and image URL together with the matched city type's price
     * per unit distance.
     */
    public interface FareListener {
        void showFare(String serviceTypeName, double pricePerUnitDistance, String serviceTypeImageUrl);
    }

    /**
     * The only mutable field; updateFare compares it with city type ids, not service type ids. It
     * is null before the first requestFare and after a geocoding failure.
     */
    private String serviceTypeId;
    private final String providerId;
    private final String token;
    private final String googleServerKey;
    private final Context context;
    private final FareListener uiListener;

    public FareEstimator(final String providerId, final String token,
                         final String googleServerKey, final Context context,
                         final FareListener uiListener) {
        // Each check throws at once when its argument is null, so a bad estimator is never built.
        Intrinsics.checkParameterIsNotNull(providerId, "providerId");
        Intrinsics.checkParameterIsNotNull(token, "token");
        Intrinsics.checkParameterIsNotNull(googleServerKey, "googleServerKey");
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(uiListener, "uiListener");
        this.providerId = providerId;
        this.token = token;
        this.googleServerKey = googleServerKey;
        this.context = context;
        this.uiListener = uiListener;
    }

    /**
     * Ignores the pushed state and action and recomputes from the stores' current values; errors
     * from the city type store are dropped.
     */
    private final Subscriber<CityTypeState> cityTypeListener
            = new Subscriber<CityTypeState>() {
        @Override
        public void onStateChanged(final CityTypeState state,
                                   final String byAction) {
            updateFare();
        }

        @Override
        public void onError(final String message) {
        }
    };

    private final Subscriber<ServiceTypeListView> serviceTypeListener
            = new Subscriber<ServiceTypeListView>() {
        @Override
        public void onStateChanged(final ServiceTypeListView state,
                                   final String byAction) {
            updateFare();
        }

        @Override
        public void onError(final String message) {
        }
    };

    /**
     * Unsubscribing works with the very same objects because both subscriber fields are final.
     */
    public void addListeners() {
        MyApplication.getAppComponent().getServiceTypeStore().subscribe(
                this.serviceTypeListener);
        MyApplication.getAppComponent().getCityTypeStore().subscribe(
                this.cityTypeListener);
    }

    // Reports the fare of the first city type matching the selected id that has a known service type.
    private void updateFare() {
        final CityTypeState cityTypeState
                = MyApplication.getAppComponent().getCityTypeStore().getValue();
        final ServiceTypeListView serviceTypeListView
                = MyApplication.getAppComponent().getServiceTypeStore().getValue();

        // If either store has no value yet, nothing is reported; a later state change from either
        // store runs this again.
        if (cityTypeState != null && serviceTypeListView != null) {
            for (final CityType cityType : cityTypeState.getCityTypes()) {
                // For example, with the id "A", a city type with id "A" and typeid "S", and a
                // service type with id "S", this reports the name of S, the price of A and the
                // image of S. A matching city type whose typeid has no service type is skipped,
                // and the search goes on.
                if (Objects.equals(cityType.getId(), this.serviceTypeId)) {
                    for (final ServiceType serviceType : serviceTypeListView) {
                        if (Objects.equals(serviceType.getId(), cityType.getTypeid())) {
                            this.uiListener.showFare(serviceType.getTypeName(),
                                    cityType.getPricePerUnitDistance(),
                                    serviceType.getTypeImageUrl());
                            return;
                        }
                    }
                }
            }
        }
    }

    public void removeListeners() {
        MyApplication.getAppComponent().getServiceTypeStore().unsubscribe(
                this.serviceTypeListener);
        MyApplication.getAppComponent().getCityTypeStore().unsubscribe(
                this.cityTypeListener);
    }

    public void requestFare(final double srcLat, final double srcLon, final String serviceTypeId) {
        Intrinsics.checkParameterIsNotNull(serviceTypeId, "serviceTypeId");
        // A repeated request for the same id is ignored, so neither repository is reloaded and the
        // listener is not called again; the first call, and one after a failed geocoding, always
        // proceeds because the stored id is then null.
        if (serviceTypeId.equals(this.serviceTypeId)) {
            return;
        }
        // The id is stored before the cached callbacks below, so updateFare sees the new
        // selection.
        this.serviceTypeId = serviceTypeId;

        final ServiceTypeListView serviceTypeListView
                = MyApplication.getAppComponent().getServiceTypeStore().getValue();
        // The "cache" action is never read by the subscribers; it only marks a direct call. When
        // both stores already hold values, updateFare runs twice, so showFare can be called twice.
        if (serviceTypeListView != null) {
            this.serviceTypeListener.onStateChanged(serviceTypeListView, "cache");
        } else {
            // The loaded list reaches updateFare only through the subscribed serviceTypeListener.
            MyApplication.getAppComponent().getServiceTypeStore().loadServiceTypes();
        }

        final CityTypeState cityTypeState
                = MyApplication.getAppComponent().getCityTypeStore().getValue();
        if (cityTypeState != null) {
            cityTypeListener.onStateChanged(cityTypeState, "cache");
        } else {
            // The city type request uses the latitude and longitude returned by geocoding, not
            // srcLat and srcLon.
            MyApplication.getAppComponent().getGeoCodeStore().reverseGeocode(this.googleServerKey, srcLat, srcLon,
                    new Function1<GeoCodeState, Unit>() {
                        @Override
                        public Unit invoke(final GeoCodeState geoCodeLocation) {
                            onGeoCode(geoCodeLocation);
                            return Unit.INSTANCE;
                        }

                        public void onGeoCode(
                                final GeoCodeState geoCodeLocation) {
                            // The result arrives through the city type store's subscribers, not
                            // through this callback.
                            MyApplication.getAppComponent().getCityTypeStore().requestCityTypes(providerId,
                                    token, geoCodeLocation.getCountryName(),
                                    geoCodeLocation.getCityName(),
                                    geoCodeLocation.getSubAdminCity(),
                                    geoCodeLocation.getLatitude(),
                                    geoCodeLocation.getLongitude());
                        }
                    }, new Function1<String, Unit>() {
                        @Override
                        public Unit invoke(final String errorMessage) {
                            onError(errorMessage);
                            return Unit.INSTANCE;
                        }

                        private void onError(final String errorMessage) {
                            // A geocoding failure is shown to the user, and no fare is reported
                            // for this request; the id is forgotten so that it can be asked again.
                            FareEstimator.this.serviceTypeId = null;
                            AppUtils.showToast(errorMessage, context);
                        }
                    });
        }
    }
}
