/*
 * Holds the driver's account state as Gson fills it from JSON: identity, country and city,
 * approval and activity flags, wallet and rating. There are only getters, so seeing changed values
 * needs a new reply. The flags arrive as ints rather than booleans and are kept as sent. Missing
 * keys leave numbers at 0 and strings at null.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The driver's profile as the server sends it under "provider" (get_provider_info) and as the
 * data of update_provider_city.
 */
public class Provider {

    @SerializedName("unique_id")
    private int uniqueId;
    @SerializedName("country")
    private String country;
    @SerializedName("cityid")
    private String cityid;
    @SerializedName("country_phone_code")
    private String countryPhoneCode;
    /**
     * Kept as the raw int from the server and compared by callers; a missing key reads as 0.
     */
    @SerializedName("is_approved")
    private int isApproved;
    @SerializedName("is_active")
    private int isActive;
    @SerializedName("provider_type")
    private int providerType;
    @SerializedName("is_partner_approved_by_admin")
    private int isPartnerApprovedByAdmin;
    /**
     * Balance in the currency named by walletCurrencyCode; showing it needs both fields.
     */
    @SerializedName("wallet")
    private double wallet;
    @SerializedName("wallet_currency_code")
    private String walletCurrencyCode;
    /**
     * Rating as a double, 0 when the key is missing.
     */
    @SerializedName("rate")
    private double rate;
    @SerializedName("completed_request")
    private int completedRequest;
    @SerializedName("languages")
    private List<String> languages;

    public int getUniqueId() {
        return uniqueId;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Id of the city the provider is registered in; compared with the city detail's id.
     */
    public String getCityid() {
        return cityid;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public int getIsApproved() {
        return isApproved;
    }

    public int getIsActive() {
        return isActive;
    }

    public int getProviderType() {
        return providerType;
    }

    public int getIsPartnerApprovedByAdmin() {
        return isPartnerApprovedByAdmin;
    }

    public double getWallet() {
        return wallet;
    }

    public String getWalletCurrencyCode() {
        return walletCurrencyCode;
    }

    public double getRate() {
        return rate;
    }

    public int getCompletedRequest() {
        return completedRequest;
    }

    /**
     * Null when the server sends no "languages" key.
     */
    public List<String> getLanguages() {
        return languages;
    }
}
