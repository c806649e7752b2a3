package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of verification-check: whether the code was right and, if not, why.
 */
public class VerificationCheckResponse {

    /**
     * Not an IDataResponse, so isSuccessful(body, showToast) only checks that it is non-null.
     */
    @SerializedName("success")
    private boolean success;
    @SerializedName("message")
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
