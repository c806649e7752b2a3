/*
 * Contract for a provider loader that publishes ProviderState to observers and can reload the
 * provider or change its city.
 */
package com.jalnoria.eber.driver.provider;

import com.jalnoria.eber.driver.provider.base.Observable;

public interface ProviderPresenter extends Observable<ProviderState> {
    void loadProvider(String providerId, String token);

    void updateCity(String providerId, String token, String cityId);
}
