/*
 * Carries an invoice reply: status fields plus the trip and its service type. Gson populates every
 * field, and the setters let callers replace status, message and trip afterwards.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.IDataResponse;

import com.jalnoria.eber.driver.models.datamodels.CityType;
import com.jalnoria.eber.driver.models.datamodels.Trip;

public class InvoiceResponse implements IDataResponse {

    @SerializedName("success")
    private boolean success;
    @SerializedName("message")
    private String message;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("trip")
    private Trip trip;
    /**
     * The JSON key tripservice maps to a CityType. With no setter, this value can only come from
     * deserialization.
     */
    @SerializedName("tripservice")
    private CityType tripService;


    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(final boolean success) {
        this.success = success;
    }


    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(final int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }


    public Trip getTrip() {
        return trip;
    }

    public void setTrip(final Trip trip) {
        this.trip = trip;
    }

    public CityType getTripService() {
        return tripService;
    }
}
