/*
 * Retrofit declaration of the form-encoded POST that fetches the city types for a provider's
 * country and city.
 */
package com.jalnoria.eber.driver.provider.citytype;

import com.jalnoria.eber.driver.models.responsemodels.TypesResponse;

import retrofit2.http.POST;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;

public interface CityTypeApi {
    /**
     * Each parameter is sent as a form field under the name in its annotation; latitude and
     * longitude go as doubles.
     */
    @FormUrlEncoded
    @POST("typelist_selectedcountrycity")
    Call<TypesResponse> fetchCityTypes(@Field("provider_id") String providerId, @Field("token") String token, @Field("country") String country, @Field("city") String city, @Field("subAdminCity") String subAdminCity, @Field("latitude") double latitude, @Field("longitude") double longitude);
}
