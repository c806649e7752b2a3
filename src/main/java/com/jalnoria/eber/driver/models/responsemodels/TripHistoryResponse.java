/*
 * Top-level trip history reply that wraps a DataHistory page under the data key, next to the
 * success flag and error code.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

public class TripHistoryResponse {
	@SerializedName("success")
	private boolean success;
	@SerializedName("error_code")
	private int errorCode;
	@SerializedName("data")
	private DataHistory data;

	public boolean isSuccess() {
		return this.success;
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	public DataHistory getData() {
		return this.data;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setData(DataHistory data) {
		this.data = data;
	}

	/**
	 * Chains into DataHistory.toString, for example TripHistoryResponse{success=true, errorCode=0,
	 * data=DataHistory{pages=3, trips=[...]}}.
	 */
	@Override
	public String toString() {
		return "TripHistoryResponse{" +
				"success=" + success +
				", errorCode=" + errorCode +
				", data=" + data +
				'}';
	}
}
