/*
 * Retrofit callback for provider location uploads. When the shared checker accepts a response, its
 * body goes to the update service, and the service's startPointCount is logged and then
 * incremented; failures are only logged.
 */
package com.jalnoria.eber.driver;

import com.jalnoria.eber.driver.helpers.ErrorLogger;
import com.jalnoria.eber.driver.models.responsemodels.ProviderLocationResponse;
import com.jalnoria.eber.driver.network.ResponseChecker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ProviderLocationCallback implements Callback<ProviderLocationResponse> {
    final QueenCarUpdateService service;

    ProviderLocationCallback(QueenCarUpdateService service) {
        this.service = service;
    }

    @Override
    public void onResponse(Call<ProviderLocationResponse> call,
                           Response<ProviderLocationResponse> response) {
        if (ResponseChecker.getInstance().isSuccessful(response)) {
            service.handleLocationResponse(response.body());
            // Post-increment: the log shows the count from before the increment.
            ErrorLogger.logMessage("providerLocation", "providerLocationStartPoint = " + service.startPointCount++);
        }
    }

    @Override
    public void onFailure(Call<ProviderLocationResponse> call,
                          Throwable t) {
        ErrorLogger.logException("UPDATE_SERVICE", t);
    }
}
