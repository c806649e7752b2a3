/*
 * Gson fills the trip-status reply by key: a success flag and error code for the shared
 * IDataResponse check, plus the trip, its rider and the driver's progress number.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import com.jalnoria.eber.driver.models.IDataResponse;
import com.jalnoria.eber.driver.models.datamodels.Trip;
import com.jalnoria.eber.driver.models.datamodels.User;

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
     * Read as a number despite the is_ prefix; Gson leaves it 0 when the key is missing.
     */
    @SerializedName("is_provider_status")
    private int isProviderStatus;
    @SerializedName("trip")
    private Trip trip;
    /**
     * Null when the reply carries no rider.
     */
    @SerializedName("user")
    private User user;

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

    public Trip getTrip() {
        return trip;
    }

    public User getUser() {
        return user;
    }
}
