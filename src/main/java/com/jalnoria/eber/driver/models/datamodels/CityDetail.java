package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * The city the driver stands in, as sent under "city_detail" with its city types.
 */
public class CityDetail {

    /**
     * Matched against Provider.getCityid().
     */
    @SerializedName("_id")
    private String id;
    @SerializedName("cityname")
    private String cityname;
    /**
     * Distance unit of the city, as used by the distance formatting helpers.
     */
    @SerializedName("unit")
    private int unit;
    @SerializedName("is_check_provider_wallet_amount_for_received_cash_request")
    private boolean checkProviderWalletAmountForReceivedCashRequest;
    /**
     * The wallet minimum that goes with the flag above. It reads 0 when the key is absent, since
     * Gson leaves primitives at their defaults.
     */
    @SerializedName("provider_min_wallet_amount_set_for_received_cash_request")
    private double providerMinWalletAmountSetForReceivedCashRequest;

    public String getId() {
        return id;
    }

    public String getCityname() {
        return cityname;
    }

    public int getUnit() {
        return unit;
    }

    public boolean isCheckProviderWalletAmountForReceivedCashRequest() {
        return checkProviderWalletAmountForReceivedCashRequest;
    }

    public double getProviderMinWalletAmountSetForReceivedCashRequest() {
        return providerMinWalletAmountSetForReceivedCashRequest;
    }
}
