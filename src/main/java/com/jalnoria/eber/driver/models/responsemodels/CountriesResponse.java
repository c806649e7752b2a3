package com.jalnoria.eber.driver.models.responsemodels;

import c.e.c.x.c_2;

import com.jalnoria.eber.driver.models.IDataResponse;
import com.jalnoria.eber.driver.models.datamodels.Country;

import java.util.List;

/**
 * Implements IDataResponse, so code written against that interface can read the success flag and
 * error code without knowing the country payload.
 */
public class CountriesResponse implements IDataResponse {

    @c_2("success")
    private boolean success;
    @c_2("message")
    private String message;
    @c_2("error_code")
    private int errorCode;
    /**
     * The list may be null when no countries were set, so callers should not assume an empty list.
     */
    @c_2("country")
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

    /**
     * Stores the given list reference as is.
     */
    public void setCountry(final List<Country> country) {
        this.country = country;
    }
}
