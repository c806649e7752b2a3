package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import com.jalnoria.eber.driver.models.IDataResponse;

/**
 * Reply of check_provider_registered: success when the number may be used, otherwise the error
 * code says why not.
 */
public class VerificationResponse implements IDataResponse {

    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("message")
    private String message;

    /**
     * isSuccessful(body, true) turns a false here into the toast for getErrorCode.
     */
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
}
