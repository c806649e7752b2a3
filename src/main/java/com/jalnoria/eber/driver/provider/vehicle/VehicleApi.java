package com.jalnoria.eber.driver.provider.vehicle;

import com.jalnoria.eber.driver.models.DataResponse;
import com.jalnoria.eber.driver.models.Vehicle;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;

import j.q.n;

import java.util.List;

/**
 * Form-encoded endpoints for listing a provider's vehicles and choosing the current one.
 */
public interface VehicleApi {

  @j.q.e_2
  @n("get_provider_vehicle_list")
  j.b_2<DataResponse<List<Vehicle>>> getVehicleList(@j.q.c_2("provider_id") String provider,
                                                    @j.q.c_2("token") String token);

  /**
   * Answers only with a success flag, so the vehicle list must be reloaded to see the change.
   */
  @j.q.e_2
  @n("change_current_vehicle")
  j.b_2<IsSuccessResponse> changeCurrentVehicle(@j.q.c_2("provider_id") String provider,
                                                @j.q.c_2("token") String token,
                                                @j.q.c_2("vehicle_id") String vehicleId);

}
