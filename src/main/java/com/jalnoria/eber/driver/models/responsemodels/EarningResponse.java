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
    @SerializedName("currency")
    private String currency;
    @SerializedName("trips")
    private List<TripsEarning> trips;
    @SerializedName("provider_day_earning")
    private ProviderEarning providerDayEarning;
    @SerializedName("provider_week_earning")
    private ProviderEarning providerWeekEarning;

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

    /**
     * Sent by the daily earning call.
     */
    public ProviderEarning getProviderDayEarning() {
        return providerDayEarning;
    }

    /**
     * Sent by the weekly earning call.
     */
    public ProviderEarning getProviderWeekEarning() {
        return providerWeekEarning;
    }

    /**
     * The totals of the day or the week.
     */
    public static class ProviderEarning {

        /**
         * The total of the period's trips.
         */
        @SerializedName("service_total")
        private double serviceTotal;

        public double getServiceTotal() {
            return serviceTotal;
        }
    }
}
