/*
 * Declares the Retrofit GET call that fetches the service type list wrapped in a DataResponse.
 */
package com.jalnoria.eber.driver.provider.servicetype;

import com.jalnoria.eber.driver.models.DataResponse;

import retrofit2.http.GET;
import retrofit2.Call;

public interface ServiceTypeApi {

  @GET("get_type_list")
  Call<DataResponse<ServiceTypeList>> getTypeList();
}
