/*
 * Lists countries returned by the server, together with the status fields it implements from
 * IDataResponse, as marked by the @Override annotations. If a key is absent from the JSON, Gson
 * leaves that field at its default: false, 0 or null.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import com.jalnoria.eber.driver.models.IDataResponse;
import com.jalnoria.eber.driver.models.datamodels.Country;

import java.util.List;

public class CountriesResponse implements IDataResponse {

    @SerializedName("success")
    private boolean success;
    @SerializedName("message")
    private String message;
    @SerializedName("error_code")
    private int errorCode;
    /**
     * The JSON key is singular but holds a whole list, so callers should check for null before
     * iterating.
     */
    @SerializedName("country")
    private List<Country> country;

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

    public List<Country> getCountry() {
        return country;
    }

    public void setCountry(final List<Country> country) {
        this.country = country;
    }
}
