/*
 * Holds one country's name, two-letter code and phone code as Gson fills them from JSON, with
 * value equality over all three fields.
 */
package com.jalnoria.eber.driver.country2;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class CountryLocale implements LocaleSource {
    @SerializedName(value = "name")
    private String name;

    /**
     * The hyphenated JSON keys such as "alpha-2" and "phone-code" cannot be Java field names, so
     * SerializedName maps them onto these fields.
     */
    @SerializedName(value = "alpha-2")
    private String countryCode;

    @SerializedName(value = "phone-code")
    private String phoneCode;

    public String getCountryCode() {
        return countryCode;
    }

    public String getName() {
        return name;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof CountryLocale))
            return false;
        final CountryLocale otherT = (CountryLocale) other;

        // Two instances are equal only when all three fields match, and nulls compare equal
        // through Objects.equals.
        return Objects.equals(this.getName(), otherT.getName()) &&
        Objects.equals(this.getCountryCode(), otherT.getCountryCode()) &&
        Objects.equals(this.getPhoneCode(), otherT.getPhoneCode());
    }

    @Override
    public int hashCode() {
        String name = this.getName();
        // The hash starts from name and folds in each later field as hc * 31 + hash, with null
        // counting as 0, so equal objects get equal hashes.
        int hc = name != null ? name.hashCode() : 0;
        String countryCode = this.getCountryCode();
        hc = hc * 31 + (countryCode != null ? countryCode.hashCode() : 0);
        String phoneCode = this.getPhoneCode();
        hc = hc * 31 + (phoneCode != null ? phoneCode.hashCode() : 0);
        return hc;
    }

    @Override
    public String toString() {
        return "CountryLocale(name=" + getName() + ", countryCode=" + getCountryCode() + ", phoneCode=" + getPhoneCode() + ")";
    }
}
