/*
 * Observable city type state that can also be asked to load city types for a provider and a
 * location.
 */
package com.jalnoria.eber.driver.provider.citytype;

import com.jalnoria.eber.driver.provider.base.Observable;

public interface CityTypeView extends Observable<CityTypeState> {
    void requestCityTypes(String providerId, String token, String countryName, String cityName, String subAdminCity, double latitude, double longitude);
}
