package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The points a trip has driven so far, as stored on the server ("triplocation").
 */
public class Triplocation {

    /**
     * Each point is [latitude, longitude].
     */
    @SerializedName("startTripToEndTripLocations")
    private List<List<Double>> startTripToEndTripLocations;

    /**
     * Null when the key is absent. Points keep the order the server stored them in.
     */
    public List<List<Double>> getStartTripToEndTripLocations() {
        return startTripToEndTripLocations;
    }
}
