package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * One trip of an earning statement: its number, fare, the driver's share and how it was paid.
 */
public class TripsEarning {

    /**
     * The trip number shown to the driver; 0 when the key is absent.
     */
    @SerializedName("unique_id")
    private int uniqueId;
    @SerializedName("total")
    private double total;
    /**
     * The driver's share of total.
     */
    @SerializedName("provider_service_fees")
    private double providerServiceFees;
    /**
     * 1 cash, anything else card.
     */
    @SerializedName("payment_mode")
    private int paymentMode;

    public int getUniqueId() {
        return uniqueId;
    }

    public double getTotal() {
        return total;
    }

    public double getProviderServiceFees() {
        return providerServiceFees;
    }

    public int getPaymentMode() {
        return paymentMode;
    }
}
