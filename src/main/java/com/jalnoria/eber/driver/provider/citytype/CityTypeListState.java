/*
 * Value object for the result of a city type lookup: the list of types, the city detail, the
 * currency, and two flags for no business in the country or in the city. All fields are final and
 * set once in the constructor. Equality, hash and string form are built from all five fields.
 */
package com.jalnoria.eber.driver.provider.citytype;

import com.jalnoria.eber.driver.models.datamodels.CityDetail;
import com.jalnoria.eber.driver.models.datamodels.CityType;

import java.util.List;
import java.util.Objects;

public final class CityTypeListState implements CityTypeState {
    private final List<CityType> cityTypes;
    private final CityDetail cityDetail;
    private final String currency;
    private final boolean isNoBusinessCountry;
    private final boolean isNoBusinessInCity;

    @Override
    public CityDetail getCityDetail() {
        return this.cityDetail;
    }

    @Override
    public String getCurrency() {
        return this.currency;
    }

    @Override
    public boolean isNoBusinessInCity() {
        return this.isNoBusinessInCity;
    }

    @Override
    public boolean isNoBusinessCountry() {
        return this.isNoBusinessCountry;
    }

    @Override
    public List<CityType> getCityTypes() {
        return this.cityTypes;
    }

    public CityTypeListState(List<? extends CityType> cityTypes, CityDetail cityDetail, String currency, boolean isNoBusinessCountry, boolean isNoBusinessInCity) {
        // The unchecked cast keeps the caller's list object itself rather than a copy, so later
        // changes to that list show through getCityTypes.
        this.cityTypes = (List<CityType>) cityTypes;
        this.cityDetail = cityDetail;
        this.currency = currency;
        this.isNoBusinessCountry = isNoBusinessCountry;
        this.isNoBusinessInCity = isNoBusinessInCity;
    }

    @Override
    public boolean equals(Object other) {
        // The same reference is equal at once; otherwise all five fields must match, and
        // Objects.equals treats two nulls as equal.
        if (this != other) {
            if (other instanceof CityTypeListState) {
                CityTypeListState state = (CityTypeListState) other;
                if (Objects.equals(this.cityTypes, state.cityTypes) && Objects.equals(this.cityDetail, state.cityDetail) && Objects.equals(this.currency, state.currency) && this.isNoBusinessCountry == state.isNoBusinessCountry && this.isNoBusinessInCity == state.isNoBusinessInCity) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        List<CityType> cityTypes = this.cityTypes;
        // Fields are folded in order with a multiplier of 31, and a null field counts as 0. For
        // example, with all three object fields null and both flags true, the steps give 0, 0, 0,
        // then (0+1)*31 = 31, and 31+1 = 32.
        int result = (cityTypes != null ? cityTypes.hashCode() : 0) * 31;
        CityDetail cityDetail = this.cityDetail;
        result = (result + (cityDetail != null ? cityDetail.hashCode() : 0)) * 31;
        String currency = this.currency;
        result = (result + (currency != null ? currency.hashCode() : 0)) * 31;
        result = (result + (this.isNoBusinessCountry ? 1 : 0)) * 31;
        return result + (this.isNoBusinessInCity ? 1 : 0);
    }

    @Override
    public String toString() {
        return "CityTypeListState(cityTypes=" + this.cityTypes + ", cityDetail=" + this.cityDetail + ", currency=" + this.currency + ", isNoBusinessCountry=" + this.isNoBusinessCountry + ", isNoBusinessInCity=" + this.isNoBusinessInCity + ")";
    }
}
