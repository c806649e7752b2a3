package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import com.jalnoria.eber.driver.models.IDataResponse;
import com.jalnoria.eber.driver.models.datamodels.Trip;
import com.jalnoria.eber.driver.models.datamodels.User;

/**
 * Reply of gettrips: the trip the driver is asked for or is running, if any, with its rider.
 */
public class TripsResponse implements IDataResponse {

    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("message")
    private String message;
    /**
     * 1 once the trip has ended and only its invoice is left.
     */
    @SerializedName("is_trip_end")
    private int isTripEnd;
    /**
     * parseTrips reads only this and user. A success reply with no trip makes it return false, and
     * a missing user leaves the rider fields of CurrentTrip as they were.
     */
    @SerializedName("trip")
    private Trip trip;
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

    public int getIsTripEnd() {
        return isTripEnd;
    }

    /**
     * Null when the driver has no trip.
     */
    public Trip getTrip() {
        return trip;
    }

    public User getUser() {
        return user;
    }
}
