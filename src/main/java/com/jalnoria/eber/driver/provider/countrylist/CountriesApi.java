/*
 * Declares the Retrofit GET to country_list, whose reply is parsed into a CountriesResponse; the
 * caller enqueues or executes the returned Call.
 */
package com.jalnoria.eber.driver.provider.countrylist;

import com.jalnoria.eber.driver.models.responsemodels.CountriesResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface CountriesApi {
    @GET("country_list")
    @Headers({"Content-Type:application/json;charset=UTF-8"})
    Call<CountriesResponse> fetchCountries();
}
