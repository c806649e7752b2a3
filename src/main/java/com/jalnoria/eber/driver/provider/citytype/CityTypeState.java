/*
 * Read-only view of a city type result: the types, the city detail, the currency, and flags for no
 * business in the country or in the city.
 */
package com.jalnoria.eber.driver.provider.citytype;

import com.jalnoria.eber.driver.models.datamodels.CityDetail;
import com.jalnoria.eber.driver.models.datamodels.CityType;

import java.util.List;

public interface CityTypeState {
    CityDetail getCityDetail();

    String getCurrency();

    boolean isNoBusinessInCity();

    boolean isNoBusinessCountry();

    List<CityType> getCityTypes();
}
