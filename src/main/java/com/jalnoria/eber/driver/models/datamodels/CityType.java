/*
 * Holds the prices of one city type as Gson binds them from JSON. There are getters and no
 * setters, so each value stays as the reply carried it. Any key missing from the JSON leaves its
 * field at the Java default: 0 for each price, false for the business flag, and null for both ids.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * The prices of one service type in one city ("citytypes", and "tripservice" of an invoice).
 */
public class CityType {

    @SerializedName("_id")
    private String id;
    /**
     * Id of the service type these prices belong to.
     */
    @SerializedName("typeid")
    private String typeid;
    @SerializedName("base_price")
    private double basePrice;
    @SerializedName("base_price_distance")
    private double basePriceDistance;
    @SerializedName("price_per_unit_distance")
    private double pricePerUnitDistance;
    @SerializedName("price_for_total_time")
    private double priceForTotalTime;
    @SerializedName("price_for_waiting_time")
    private double priceForWaitingTime;
    @SerializedName("min_fare")
    private double minFare;
    @SerializedName("is_business")
    private boolean isBusiness;

    public String getId() {
        return id;
    }

    public String getTypeid() {
        return typeid;
    }

    public double getBasePrice() {
        return basePrice;
    }

    public double getBasePriceDistance() {
        return basePriceDistance;
    }

    public double getPricePerUnitDistance() {
        return pricePerUnitDistance;
    }

    public double getPriceForTotalTime() {
        return priceForTotalTime;
    }

    public double getPriceForWaitingTime() {
        return priceForWaitingTime;
    }

    public double getMinFare() {
        return minFare;
    }

    /**
     * Named getIsBusiness rather than isBusiness. Gson does not look at method names; it binds the
     * private field through its SerializedName key.
     */
    public boolean getIsBusiness() {
        return isBusiness;
    }
}
