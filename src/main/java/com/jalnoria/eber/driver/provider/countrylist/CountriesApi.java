package com.jalnoria.eber.driver.provider.countrylist;

import com.jalnoria.eber.driver.models.responsemodels.CountriesResponse;

import j.b_2;
import j.q.f_2;
import j.q.j_2;

/**
 * Retrofit-style endpoint: GET on the relative path "country_list", sent with a JSON content type.
 */
public interface CountriesApi {
    @f_2("country_list")
    @j_2({"Content-Type:application/json;charset=UTF-8"})
    b_2<CountriesResponse> fetchCountries();
}
