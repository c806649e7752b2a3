package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A country the service runs in, with its phone code and the allowed phone number lengths.
 */
public class Country {

    @SerializedName("countryname")
    private String countryname;
    @SerializedName("countryphonecode")
    private String countryphonecode;
    /**
     * Upper and lower digit counts for a phone number. Both read 0 when the key is absent, so a 0
     * here is no usable limit.
     */
    @SerializedName("phone_number_length")
    private int phoneNumberLength;
    @SerializedName("phone_number_min_length")
    private int phoneNumberMinLength;

    public String getCountryname() {
        return countryname;
    }

    public String getCountryphonecode() {
        return countryphonecode;
    }

    public int getPhoneNumberLength() {
        return phoneNumberLength;
    }

    public int getPhoneNumberMinLength() {
        return phoneNumberMinLength;
    }
}
