/*
 * Generic status reply that adds activity and acceptance flags to the IDataResponse success and
 * error code pair. Gson binds these by JSON key, not by declaration order, so fields declared
 * below the methods still fill normally.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import com.jalnoria.eber.driver.models.IDataResponse;

public class IsSuccessResponse implements IDataResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("message")
    private String message;
    @SerializedName("error_code")
    private int errorCode;

    @Override
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(final boolean success) {
        this.success = success;
    }


    @Override
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(final int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }
    /**
     * Integer flags rather than booleans. Any values other than those the server sends are not
     * interpreted here.
     */
    @SerializedName("is_active")
    private int isActive;
    @SerializedName("is_provider_accepted")
    private int isProviderAccepted;

    @SerializedName("is_referral")
    private int isReferral;

    @SerializedName("stripe_error")
    private String stripeError;

    public int getIsActive() {
        return isActive;
    }

    public int getIsProviderAccepted() {
        return isProviderAccepted;
    }
}
