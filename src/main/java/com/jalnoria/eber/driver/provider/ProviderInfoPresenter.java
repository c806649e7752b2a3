/*
 * Loads a provider's profile and vehicle list in two parallel requests and merges every response
 * into one observable ProviderSnapshot. Each callback rebuilds the snapshot from its own result
 * plus the fields of the current value, so the two replies can arrive in either order without
 * dropping what the other set. loadProvider clears the two loaded flags and the callbacks set
 * them, and a snapshot is marked loaded only after both requests have answered. updateCity
 * replaces just the provider part through its own callback.
 */
package com.jalnoria.eber.driver.provider;

import android.content.Context;

import com.jalnoria.eber.driver.models.DataResponse;
import com.jalnoria.eber.driver.models.Vehicle;
import com.jalnoria.eber.driver.models.datamodels.Provider;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.provider.base.ObservableState;
import com.jalnoria.eber.driver.provider.base.callback.ContextCallback;
import com.jalnoria.eber.driver.provider.base.callback.ErrorCodeCallback;
import com.jalnoria.eber.driver.provider.vehicle.VehicleApi;

import java.util.List;

public final class ProviderInfoPresenter extends ObservableState<ProviderState> implements ProviderPresenter {

    /**
     * Set when the vehicle reply arrives, whether it succeeds or fails, and cleared at the start
     * of each loadProvider.
     */
    private boolean vehiclesLoaded;
    private boolean providerLoaded;
    private final ErrorCodeCallback<ProviderApi.ProviderInfoResponse> providerCallback;
    private final ErrorCodeCallback<DataResponse<List<Vehicle>>> vehiclesCallback;
    private final ContextCallback<DataResponse<Provider>> cityCallback;

    public ProviderInfoPresenter(final Context context) {
        super(context);

        this.providerCallback =
                new ErrorCodeCallback<ProviderApi.ProviderInfoResponse>(context) {
                    @Override
                    public void onSuccess(final ProviderApi.ProviderInfoResponse response) {
                        providerLoaded = true;
                        final Provider provider = response.getProvider();
                        // Read after providerLoaded is set, so it is true only if the vehicle
                        // reply already came; if vehicles answer first, their snapshot has loaded
                        // false and this one has loaded true.
                        boolean loaded = isLoaded();
                        // A success without a provider publishes nothing, though providerLoaded
                        // stays set.
                        if (provider != null) {
                            // The current value's getVehicles never returns null, so an existing
                            // state carries an empty list forward rather than null.
                            final ProviderSnapshot snapshot = new ProviderSnapshot(
                                    provider,
                                    getValue() != null ? getValue().getVehicles() : null,
                                    loaded,
                                    response.isDocumentUploaded(),
                                    response.isVehicleDocumentUploaded()
                            );
                            setStateAndNotify(snapshot);
                        }
                    }

                    @Override
                    public void onError(final String error, final int errorCode) {
                        providerLoaded = true;
                        boolean loaded = isLoaded();
                        // These codes publish a state without provider, tagged "404", instead of an error
                        if (errorCode == 479 || errorCode == 483
                                || errorCode == 451) {

                            // Keeps the vehicles already received and forces both document flags
                            // to false.
                            final ProviderSnapshot snapshot = new ProviderSnapshot(
                                    null,
                                    getValue() != null ? getValue().getVehicles() : null,
                                    loaded,
                                    false,
                                    false
                            );
                            setStateAndNotify(snapshot, "404");
                        } else {
                            // Any other code reports the message and leaves the current state
                            // unchanged.
                            notifyError(error);
                        }
                    }
                };
        this.vehiclesCallback = new ErrorCodeCallback<DataResponse<List<Vehicle>>>(context) {
            @Override
            public void onSuccess(final DataResponse<List<Vehicle>> response) {
                vehiclesLoaded = true;
                final List<Vehicle> vehicles = response.getData();
                // A null vehicle list publishes nothing; the other fields come from the current
                // value, and with no value yet the provider and both flags are null, which
                // ProviderSnapshot reads as absent and false.
                if (vehicles != null) {
                    setStateAndNotify(new ProviderSnapshot(
                            getValue() != null ? getValue().getProvider() : null,
                            vehicles,
                            isLoaded(),
                            getValue() != null ? getValue().isDocumentUploaded() : null,
                            getValue() != null ? getValue().isVehicleDocumentUploaded() : null
                    ));
                }
            }

            @Override
            public void onError(final String error, final int errorCode) {
                vehiclesLoaded = true;
                // Error 411 returns without publishing a state or reporting an error, but
                // vehiclesLoaded is still set, so a later provider reply can be marked loaded.
                if (errorCode == 411) {
                    return;
                }
                notifyError(error);
            }
        };
        this.cityCallback =
                new ContextCallback<DataResponse<Provider>>(context) {
                    @Override
                    public void onSuccess(final DataResponse<Provider> response) {
                        final Provider provider = response.getData();

                        if (provider != null) {
                            // Swaps in the returned provider and keeps the vehicles and flags from
                            // the current value, and leaves the two loaded flags untouched.
                            setStateAndNotify(new ProviderSnapshot(
                                    provider,
                                    getValue() != null ? getValue().getVehicles() : null,
                                    isLoaded(),
                                    getValue() != null ? getValue().isDocumentUploaded() : null,
                                    getValue() != null ? getValue().isVehicleDocumentUploaded() : null
                            ));
                        }
                    }

                    @Override
                    public void onError(final String error) {
                        notifyError(error);
                    }
                };
    }

    private boolean isLoaded() {
        return providerLoaded && vehiclesLoaded;
    }

    @Override
    public void loadProvider(final String providerId, final String token) {
        // Resetting both flags before enqueueing makes the snapshots of this load report loaded
        // false until both replies have arrived.
        providerLoaded = false;
        vehiclesLoaded = false;
        ApiClient.getRetrofit().create(ProviderApi.class)
                .getProviderInfo(providerId, token)
                .enqueue(providerCallback);
        ApiClient.getRetrofit().create(VehicleApi.class)
                .getVehicleList(providerId, token)
                .enqueue(vehiclesCallback);
    }

    @Override
    public void updateCity(final String providerId, final String token, final String cityId) {
        ApiClient.getRetrofit().create(ProviderApi.class)
                .updateProviderCity(providerId, token, cityId)
                .enqueue(cityCallback);
    }
}
