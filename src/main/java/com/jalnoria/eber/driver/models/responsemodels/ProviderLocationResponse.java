/*
 * Reply to a provider location update, with status fields, a location id and running time and
 * distance totals. It does not implement IDataResponse, so code written against that interface
 * cannot accept it.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

public class ProviderLocationResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("message")
    private String message;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("location_unique_id")
    private int locationUniqueId;
    /**
     * totalTime is an int while totalDistance is a double, so they need different handling when
     * formatted.
     */
    @SerializedName("total_time")
    private int totalTime;
    @SerializedName("total_distance")
    private double totalDistance;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getLocationUniqueId() {
        return locationUniqueId;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    /**
     * Only the status fields have setters. The location id and totals come only from parsing.
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
