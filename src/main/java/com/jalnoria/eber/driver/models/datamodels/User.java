/*
 * Holds the rider's identity and contact details as Gson binds them from JSON. There are only
 * getters, and any missing key leaves its field null.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * The rider of a trip.
 */
public class User {

    @SerializedName("_id")
    private String id;
    @SerializedName("phone")
    private String phone;
    @SerializedName("country_phone_code")
    private String countryPhoneCode;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("picture")
    private String picture;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPicture() {
        return picture;
    }

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * The country code is kept apart from phone, so a full number means joining the two in the
     * caller.
     */
    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }
}
