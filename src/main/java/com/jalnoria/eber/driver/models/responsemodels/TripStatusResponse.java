package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import com.jalnoria.eber.driver.models.IDataResponse;

/**
 * Reply of settripstatus and providergettripstatus.
 */
public class TripStatusResponse implements IDataResponse {

    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("message")
    private String message;
    /**
     * How far the driver is with the trip, as the server counts it.
     */
    @SerializedName("is_provider_status")
    private int isProviderStatus;

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public int getIsProviderStatus() {
        return isProviderStatus;
    }
}
