/*
 * Gson maps the heat-map reply onto these fields. Unlike the other replies here it carries no
 * message, only the success flag, the error code and the pickup points.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import com.jalnoria.eber.driver.models.IDataResponse;

import java.util.List;

/**
 * Reply of provider_heat_map: where riders were picked up lately.
 */
public class HeatMapResponse implements IDataResponse {

    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    /**
     * Null, not empty, when the key is absent.
     */
    @SerializedName("pickup_locations")
    private List<PickupLocations> pickupLocations;

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    public List<PickupLocations> getPickupLocations() {
        return pickupLocations;
    }
}
