/*
 * Observable contract for loading a provider's vehicles and selecting the current one.
 */
package com.jalnoria.eber.driver.provider.vehicle;

import com.jalnoria.eber.driver.provider.base.Observable;

public interface VehicleContract extends Observable<VehicleListView> {

	void loadVehicles(String providerId, String token);

	void selectVehicle(String providerId, String token, String vehicleId);

}
