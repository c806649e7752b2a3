/*
 * Immutable result of a reverse geocode: country, city, second administrative level, formatted
 * address and coordinates, with value equality over all six fields.
 */
package com.jalnoria.eber.driver.provider.geocode;

import java.util.Objects;

public final class GeoCodeState{
    private final String cityName;
    private final String countryName;
    private final String subAdminCity;
    /**
     * No getter exposes address; it takes part in equals, hashCode and toString.
     */
    private final String address;
    private final double latitude;
    private final double longitude;

    /**
     * Parameters come country first and then city, while the fields are declared city first, so
     * callers must follow the parameter order.
     */
    public GeoCodeState(String countryName, String cityName, String subAdminCity, String address, double latitude, double longitude) {
        this.countryName = countryName;
        this.cityName = cityName;
        this.subAdminCity = subAdminCity;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }


    public String getCityName() {
        return cityName;
    }

    public String getCountryName() {
        return countryName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getSubAdminCity() {
        return subAdminCity;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof GeoCodeState))
            return false;
        final GeoCodeState otherT = (GeoCodeState) other;

        // The strings compare with Objects.equals, so two null names count as equal.
        return Objects.equals(this.countryName, otherT.countryName) &&
                Objects.equals(this.cityName, otherT.cityName) &&
                Objects.equals(this.subAdminCity, otherT.subAdminCity) &&
                Objects.equals(this.address, otherT.address) &&
                Double.compare(this.latitude, otherT.latitude) == 0 &&
                Double.compare(this.longitude, otherT.longitude) == 0;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as hc * 31 + fieldHash, and a null string contributes 0.
        int hc = countryName != null ? countryName.hashCode() : 0;
        hc = hc * 31 + (cityName != null ? cityName.hashCode() : 0);
        hc = hc * 31 + (subAdminCity != null ? subAdminCity.hashCode() : 0);
        hc = hc * 31 + (address != null ? address.hashCode() : 0);
        long latitudeBits = Double.doubleToLongBits(latitude);
        // XORing the high and low 32 bits folds the 64-bit pattern into an int, the same way
        // Double.hashCode does; for example, 0.0 has all-zero bits and adds 0.
        hc = hc * 31 + (int) (latitudeBits ^ (latitudeBits >>> 32));
        long longitudeBits = Double.doubleToLongBits(longitude);
        hc = hc * 31 + (int) (longitudeBits ^ (longitudeBits >>> 32));
        return hc;
    }

    @Override
    public String toString() {
        return "GeoCodeState(countryName=" + countryName + ", cityName=" + cityName + ", subAdminCity=" + subAdminCity
                + ", address=" + address + ", latitude=" + latitude + ", longitude=" + longitude + ")";
    }
}
