package com.jalnoria.eber.driver.models.responsemodels;

import c.e.c.x.c_2;

import com.jalnoria.eber.driver.models.IDataResponse;
import com.jalnoria.eber.driver.models.datamodels.CityDetail;
import com.jalnoria.eber.driver.models.datamodels.CityType;

import java.util.List;

/**
 * Response carrying the city detail and its list of city types, plus the status fields shared
 * through IDataResponse.
 */
public class TypesResponse implements IDataResponse {

    @c_2("server_time")
    private String serverTime;
    @c_2("success")
    private boolean success;

    @c_2("currency")
    private String currency;

    @c_2("error_code")
    private int errorCode;

    @c_2("message")
    private String message;

    @c_2("city_detail")
    private CityDetail cityDetail;

    /**
     * Filled from the "citytypes" key; stays null when the key is absent, so callers must check it
     * before iterating.
     */
    @c_2("citytypes")
    private List<CityType> cityTypes;

    public CityDetail getCityDetail() {
        return cityDetail;
    }

    public List<CityType> getCityTypes() {
        return cityTypes;
    }



    public String getCurrency() {
        return currency;
    }

    /**
     * Stays 0 when the response has no "error_code" key.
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
