/*
 * Describes a trip as Gson binds it from JSON: its ids, addresses and coordinates, currency and
 * distance unit, the fare total, how that total was split among payment sources, and int status
 * flags. There are only getters, so values stay as the server sent them. Missing keys leave
 * numbers at 0, booleans false, and strings and lists null, so code that reads the coordinates
 * must check for null before indexing.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One trip with its route, its timing and how its fare was paid ("trip" of an invoice or a trip
 * detail).
 */
public class Trip {

    @SerializedName("_id")
    private String id;
    /**
     * A numeric id kept beside the string _id; the two are separate fields and neither is derived
     * from the other.
     */
    @SerializedName("unique_id")
    private int uniqueId;
    /**
     * Held as a string, so any letters or leading zeros the server sends are kept.
     */
    @SerializedName("invoice_number")
    private String invoiceNumber;
    @SerializedName("user_create_time")
    private String userCreateTime;
    @SerializedName("source_address")
    private String sourceAddress;
    @SerializedName("destination_address")
    private String destinationAddress;
    /**
     * [latitude, longitude]
     */
    @SerializedName("sourceLocation")
    private List<Double> sourceLocation;
    /**
     * Same layout as sourceLocation: index 0 is latitude and index 1 is longitude.
     */
    @SerializedName("destinationLocation")
    private List<Double> destinationLocation;
    @SerializedName("currency")
    private String currency;
    /**
     * Distance unit of the trip's city.
     */
    @SerializedName("unit")
    private int unit;
    /**
     * The city type the rider asked for.
     */
    @SerializedName("service_type_id")
    private String serviceTypeId;
    @SerializedName("is_provider_accepted")
    private int isProviderAccepted;
    @SerializedName("is_provider_status")
    private int isProviderStatus;
    /**
     * The fare total. The payment fields below are separate values, and the class neither sums
     * them nor checks them against this total.
     */
    @SerializedName("total")
    private double total;
    @SerializedName("total_distance")
    private double totalDistance;
    /**
     * Minutes.
     */
    @SerializedName("total_time")
    private double totalTime;
    @SerializedName("promo_payment")
    private double promoPayment;
    @SerializedName("referral_payment")
    private double referralPayment;
    @SerializedName("wallet_payment")
    private double walletPayment;
    /**
     * No field here is computed. If the server sends total 20, wallet_payment 3 and
     * remaining_payment 17, each getter returns exactly that number.
     */
    @SerializedName("remaining_payment")
    private double remainingPayment;
    @SerializedName("card_payment")
    private double cardPayment;
    @SerializedName("cash_payment")
    private double cashPayment;
    /**
     * 1 cash, 0 card.
     */
    @SerializedName("payment_mode")
    private int paymentMode;
    @SerializedName("trip_type")
    private int tripType;
    /**
     * Amount tied to trip_type; both stay 0 when their keys are missing.
     */
    @SerializedName("trip_type_amount")
    private double tripTypeAmount;
    /**
     * A boolean in the JSON, unlike the int flags around it; its getter is isFixedFare().
     */
    @SerializedName("is_fixed_fare")
    private boolean isFixedFare;
    /**
     * From here on the ints are flags kept as sent; a missing key reads as 0.
     */
    @SerializedName("is_min_fare_used")
    private int isMinFareUsed;
    @SerializedName("is_user_rated")
    private int isUserRated;
    @SerializedName("is_trip_cancelled")
    private int isTripCancelled;
    @SerializedName("is_trip_completed")
    private int isTripCompleted;
    /**
     * Raw int flag from the server, like the other is_ fields.
     */
    @SerializedName("is_cancellation_fee")
    private int isCancellationFee;

    public String getId() {
        return id;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public String getUserCreateTime() {
        return userCreateTime;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public List<Double> getSourceLocation() {
        return sourceLocation;
    }

    public List<Double> getDestinationLocation() {
        return destinationLocation;
    }

    public String getCurrency() {
        return currency;
    }

    public int getUnit() {
        return unit;
    }

    public String getServiceTypeId() {
        return serviceTypeId;
    }

    public int getIsProviderAccepted() {
        return isProviderAccepted;
    }

    public int getIsProviderStatus() {
        return isProviderStatus;
    }

    public double getTotal() {
        return total;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public double getPromoPayment() {
        return promoPayment;
    }

    public double getReferralPayment() {
        return referralPayment;
    }

    public double getWalletPayment() {
        return walletPayment;
    }

    public double getRemainingPayment() {
        return remainingPayment;
    }

    public double getCardPayment() {
        return cardPayment;
    }

    public double getCashPayment() {
        return cashPayment;
    }

    public int getPaymentMode() {
        return paymentMode;
    }

    public int getTripType() {
        return tripType;
    }

    public double getTripTypeAmount() {
        return tripTypeAmount;
    }

    public boolean isFixedFare() {
        return isFixedFare;
    }

    public int getIsMinFareUsed() {
        return isMinFareUsed;
    }

    public int getIsUserRated() {
        return isUserRated;
    }

    public int getIsTripCancelled() {
        return isTripCancelled;
    }

    public int getIsTripCompleted() {
        return isTripCompleted;
    }

    public int getIsCancellationFee() {
        return isCancellationFee;
    }
}
