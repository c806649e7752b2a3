/*
 * Holds a raw list of doubles from the sourceLocation key, exactly as the server sent it.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PickupLocations {
    @SerializedName("sourceLocation")
    private List<Double> sourceLocation;

    public List<Double> getSourceLocation() {
        return sourceLocation;
    }
}
