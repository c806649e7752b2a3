/*
 * Gson-mapped result of a scratch-use call: a success flag, an error code and the resulting wallet
 * amount.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

public class UseScratchResponse {


    @SerializedName("success")
    private boolean success;
    /**
     * Boxed so a missing key stays null; the getters turn null into 0.
     */
    @SerializedName("error_code")
    private Integer errorCode;
    @SerializedName("wallet")
    private Double wallet;

    public int getErrorCode() {
        return errorCode == null ? 0 : errorCode;
    }

    public double getWallet() {
        return wallet == null ? 0 : wallet;
    }

    public boolean isSuccess() {
        return success;
    }
}
