/*
 * Loads a provider's vehicles and changes the current vehicle, publishing results through
 * ObservableState. loadVehicles enqueues on one ErrorCodeCallback built in the constructor, so
 * each list response replaces state with a new VehicleList. selectVehicle builds a fresh
 * ContextCallback per call and, on success, re-notifies the current state with an action string
 * instead of replacing it.
 */
package com.jalnoria.eber.driver.provider.vehicle;

import android.content.Context;

import com.jalnoria.eber.driver.models.DataResponse;
import com.jalnoria.eber.driver.models.Vehicle;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.provider.base.ObservableState;
import com.jalnoria.eber.driver.provider.base.callback.ContextCallback;
import com.jalnoria.eber.driver.provider.base.callback.ErrorCodeCallback;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class VehiclePresenter extends ObservableState<VehicleListView> implements VehicleContract {
	/**
	 * Receives the error code as well as the message, which onError uses to tell a 411 apart from
	 * other failures.
	 */
	private final ErrorCodeCallback<DataResponse<List<Vehicle>>> callback;

	@Override
	public void loadVehicles(String providerId, String token) {
		Intrinsics.checkNotNullParameter(providerId, "providerId");
		Intrinsics.checkNotNullParameter(token, "token");
		ApiClient.getRetrofit().create(VehicleApi.class)
				.getVehicleList(providerId, token)
				.enqueue(callback);
	}

	@Override
	public void selectVehicle(String providerId, String token, String vehicleId) {
		Intrinsics.checkNotNullParameter(providerId, "providerId");
		Intrinsics.checkNotNullParameter(token, "token");
		Intrinsics.checkNotNullParameter(vehicleId, "vehicleId");
		ApiClient.getRetrofit().create(VehicleApi.class)
				.changeCurrentVehicle(providerId, token, vehicleId)
				.enqueue(new ContextCallback<IsSuccessResponse>(this.getContext()) {
					public void onError(String message) {
						Intrinsics.checkNotNullParameter(message, "message");
						notifyError(message);
					}

					public void onSuccess(IsSuccessResponse body) {
						Intrinsics.checkNotNullParameter(body, "body");
						// Passes this action name to notifyCurrentState; the stored vehicle list
						// is not changed here.
						notifyCurrentState("ACTION_VEHICLE_DID_SELECTED");
					}
				});
	}

	public VehiclePresenter(Context context) {
		super(context);
		Intrinsics.checkNotNullParameter(context, "context");

		callback = new ErrorCodeCallback<DataResponse<List<Vehicle>>>(context) {
			public void onError(String message, int errorCode) {
				Intrinsics.checkNotNullParameter(message, "message");
				// Error code 411 is published as an empty vehicle list instead of an error.
				if (errorCode == 411) {
					VehiclePresenter.this.setStateAndNotify(new VehicleList());
				} else {
					VehiclePresenter.this.notifyError(message);
				}

			}

			public void onSuccess(DataResponse<List<Vehicle>> body) {
				Intrinsics.checkNotNullParameter(body, "body");
				// A null data field is published as an empty VehicleList, the same state a 411
				// error produces.
				List<Vehicle> data = body.getData();
				if (data != null) {
					VehicleList newData = new VehicleList();
					newData.addAll(data);
					VehiclePresenter.this.setStateAndNotify(newData);

				} else {
					VehiclePresenter.this.setStateAndNotify(new VehicleList());
				}
			}
		};
	}

}
