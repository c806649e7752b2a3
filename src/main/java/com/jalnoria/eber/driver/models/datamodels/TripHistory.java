/*
 * Holds one trip history entry as Gson binds it. It also serves as a date header: code can make an
 * empty instance and set only the create time. Such a header has null names, picture and tripId
 * and 0 totals, so code that binds rows must tell the two kinds apart, for example by checking for
 * a null tripId.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the trip history. A row made with the no-arg constructor and only a create time
 * serves as the date header of the trips below it.
 */
public class TripHistory {

    @SerializedName("_id")
    private String tripId;
    @SerializedName("user_create_time")
    private String userCreateTime;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("picture")
    private String picture;
    @SerializedName("currency")
    private String currency;
    @SerializedName("total")
    private double total;
    @SerializedName("provider_service_fees")
    private double providerServiceFees;
    @SerializedName("is_trip_cancelled_by_provider")
    private int isTripCancelledByProvider;
    @SerializedName("is_trip_completed")
    private int isTripCompleted;
    @SerializedName("unit")
    private int unit;

    /**
     * Public no-arg constructor. Header rows are built with it, and Gson uses it when it creates
     * an instance.
     */
    public TripHistory() {
    }

    public String getTripId() {
        return tripId;
    }

    public String getUserCreateTime() {
        return userCreateTime;
    }

    /**
     * The only setter, so a header row can carry its date; the field keeps whatever string is set.
     */
    public void setUserCreateTime(String userCreateTime) {
        this.userCreateTime = userCreateTime;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPicture() {
        return picture;
    }

    public String getCurrency() {
        return currency;
    }

    public double getTotal() {
        return total;
    }

    public double getProviderServiceFees() {
        return providerServiceFees;
    }

    public int getIsTripCancelledByProvider() {
        return isTripCancelledByProvider;
    }

    public int getIsTripCompleted() {
        return isTripCompleted;
    }

    public int getUnit() {
        return unit;
    }
}
