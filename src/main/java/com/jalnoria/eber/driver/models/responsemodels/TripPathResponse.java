/*
 * Holds a trip's location record behind a success flag. It has no error code or message, so
 * failure shows only as success being false.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import com.jalnoria.eber.driver.models.datamodels.Triplocation;

public class TripPathResponse {

	@SerializedName("success")
	private boolean success;
	@SerializedName("triplocation")
	private Triplocation triplocation;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(final boolean success) {
		this.success = success;
	}

	public Triplocation getTriplocation() {
		return triplocation;
	}
}
