/*
 * Gson fills this reply from the earning call by key. ResponseChecker.parseEarning sums the trips'
 * totals, fees and cash and card shares into the earning screen's sections, taking the driver's
 * earning from the day totals when present and from the summed fees otherwise. Missing trips count
 * as none and a missing currency as empty text.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import com.jalnoria.eber.driver.models.IDataResponse;
import com.jalnoria.eber.driver.models.datamodels.TripsEarning;

import java.util.List;

/**
 * Reply of the daily and weekly earning calls: the trips of the period and their totals.
 */
public class EarningResponse implements IDataResponse {

    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("message")
    private String message;
    /**
     * Put as it is in front of each formatted amount on the earning screen.
     */
    @SerializedName("currency")
    private String currency;
    @SerializedName("trips")
    private List<TripsEarning> trips;
    @SerializedName("provider_day_earning")
    private ProviderDayEarning providerDayEarning;
    /**
     * Has the same shape as the day totals, so only service_total is read.
     */
    @SerializedName("provider_week_earning")
    private ProviderDayEarning providerWeekEarning;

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

    public String getCurrency() {
        return currency;
    }

    public List<TripsEarning> getTrips() {
        return trips;
    }

    public ProviderDayEarning getProviderDayEarning() {
        return providerDayEarning;
    }

    public ProviderDayEarning getProviderWeekEarning() {
        return providerWeekEarning;
    }

    /**
     * The totals of the day.
     */
    public static class ProviderDayEarning {

        /**
         * The total of the day's trips.
         */
        @SerializedName("service_total")
        private double serviceTotal;

        /**
         * Gson leaves this at 0.0 when the reply omits service_total.
         */
        public double getServiceTotal() {
            return serviceTotal;
        }
    }
}
