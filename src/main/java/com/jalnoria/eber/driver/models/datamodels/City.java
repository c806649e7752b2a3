package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * One city of a country's city list.
 */
public class City {

    @SerializedName("cityname")
    private String cityname;

    /**
     * Null when the reply has no "cityname" key.
     */
    public String getCityname() {
        return cityname;
    }
}
