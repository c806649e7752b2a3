/*
 * Gson maps the city-list reply onto these fields by their @SerializedName keys.
 * ResponseChecker.isSuccessful reads isSuccess and getErrorCode through IDataResponse to decide
 * whether the list may be used.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import com.jalnoria.eber.driver.models.IDataResponse;
import com.jalnoria.eber.driver.models.datamodels.City;

import java.util.List;

/**
 * Reply of citilist_selectedcountry: the cities of the chosen country.
 */
public class CitiesResponse implements IDataResponse {

    /**
     * A reply without "success" leaves this false, so it counts as failed.
     */
    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("message")
    private String message;
    @SerializedName("city")
    private List<City> cities;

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

    /**
     * Null when the reply has no "city" list.
     */
    public List<City> getCities() {
        return cities;
    }
}
