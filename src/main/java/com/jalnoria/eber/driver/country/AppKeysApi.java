/*
 * Declares a Retrofit POST to getappkeys with a JSON content header and no body, which returns a
 * call for an AppKeyResponse.
 */
package com.jalnoria.eber.driver.country;

import com.jalnoria.eber.driver.models.responsemodels.AppKeyResponse;

import retrofit2.Call;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface AppKeysApi {
    /**
     * @return {@link AppKeyResponse}
     */
    @Headers({"Content-Type:application/json;charset=UTF-8"})
    @POST("getappkeys")
    Call<AppKeyResponse> getAppKeys();
}
