/*
 * Declares two form-encoded Retrofit POST calls: one lists a provider's vehicles, the other sets
 * the current vehicle, and both send provider_id and token fields.
 */
package com.jalnoria.eber.driver.provider.vehicle;

import com.jalnoria.eber.driver.models.DataResponse;
import com.jalnoria.eber.driver.models.Vehicle;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;

import retrofit2.http.POST;

import java.util.List;
import retrofit2.Call;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;

public interface VehicleApi {

  @FormUrlEncoded
  @POST("get_provider_vehicle_list")
  Call<DataResponse<List<Vehicle>>> getVehicleList(@Field("provider_id") String provider,
                                                    @Field("token") String token);

  /**
   * Returns only an IsSuccessResponse; the new selection does not come back as a vehicle list.
   */
  @FormUrlEncoded
  @POST("change_current_vehicle")
  Call<IsSuccessResponse> changeCurrentVehicle(@Field("provider_id") String provider,
                                                @Field("token") String token,
                                                @Field("vehicle_id") String vehicleId);

}
