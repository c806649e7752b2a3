/*
 * Gson-mapped response for a city lookup: the city's detail and its list of city types, plus the
 * currency, success flag, error code and message. isSuccess and getErrorCode implement
 * IDataResponse, so callers that only know that interface can check the outcome.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import com.jalnoria.eber.driver.models.IDataResponse;
import com.jalnoria.eber.driver.models.datamodels.CityDetail;
import com.jalnoria.eber.driver.models.datamodels.CityType;

import java.util.List;

public class TypesResponse implements IDataResponse {

    @SerializedName("server_time")
    private String serverTime;
    @SerializedName("success")
    private boolean success;

    @SerializedName("currency")
    private String currency;

    @SerializedName("error_code")
    private int errorCode;

    @SerializedName("message")
    private String message;

    @SerializedName("city_detail")
    private CityDetail cityDetail;

    @SerializedName("citytypes")
    private List<CityType> cityTypes;

    public CityDetail getCityDetail() {
        return cityDetail;
    }

    /**
     * Returns the list exactly as Gson built it, so it is null when "citytypes" is absent from the
     * JSON.
     */
    public List<CityType> getCityTypes() {
        return cityTypes;
    }



    public String getCurrency() {
        return currency;
    }

    /**
     * Stays 0 when "error_code" is missing, because Gson leaves a primitive int at its default.
     */
    @Override
    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }


}
