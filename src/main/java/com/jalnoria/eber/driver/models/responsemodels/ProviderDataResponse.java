package com.jalnoria.eber.driver.models.responsemodels;

import c.e.c.x.c_2;
import com.jalnoria.eber.driver.models.IDataResponse;

/**
 * Profile, status and device details of a provider, along with the usual success, message and
 * error code fields.
 */
public class ProviderDataResponse implements IDataResponse {
    @c_2("success")
    private boolean success;
    @c_2("message")
    private String message;
    @c_2("error_code")
    private int errorCode;
    @c_2("gender")
    private String gender;
    @c_2("first_name")
    private String firstName;
    @c_2("bio")
    private String bio;
    @c_2("last_name")
    private String lastName;
    @c_2("email")
    private String email;
    @c_2("phone")
    private String phone;
    @c_2("address")
    private String address;
    @c_2("city")
    private String city;
    @c_2("country")
    private String country;
    /**
     * The status fields here are ints, not booleans, so callers compare them against numeric
     * values.
     */
    @c_2("is_approved")
    private int isApproved;
    @c_2("login_by")
    private String loginBy;
    @c_2("picture")
    private String picture;
    @c_2("country_phone_code")
    private String countryPhoneCode;
    @c_2("zipcode")
    private String zipcode;
    @c_2("social_unique_id")
    private String socialUniqueId;
    /**
     * The token is held as plain text in this object and is also printed nowhere here.
     */
    @c_2("token")
    private String token;
    @c_2("unique_id")
    private String uniqueId;
    @c_2("is_document_uploaded")
    private int isDocumentUploaded;
    @c_2("is_active")
    private int isActive;
    @c_2("provider_type")
    private int providerType;
    /**
     * The provider id and the partner fields are kept as strings separate from the provider type.
     */
    @c_2("provider_id")
    private String providerId;
    @c_2("partner_email")
    private String partnerEmail;
    @c_2("is_partner_approved_by_admin")
    private int isPartnerApprovedByAdmin;
    /**
     * The availability flag and the device fields below have no getters, so they are stored but
     * not exposed by this class.
     */
    @c_2("is_available")
    private int isAvailable;

    @c_2("provider_type_id")
    private String providerTypeId;
    @c_2("device_type")
    private String deviceType;
    @c_2("app_version")
    private String appVersion;
    @c_2("device_token")
    private String deviceToken;
    @c_2("device_timezone")
    private String deviceTimezone;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getGender() {
        return gender;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getBio() {
        return bio;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public int getIsApproved() {
        return isApproved;
    }

    public String getLoginBy() {
        return loginBy;
    }

    public String getPicture() {
        return picture;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getSocialUniqueId() {
        return socialUniqueId;
    }

    public String getToken() {
        return token;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public int getIsDocumentUploaded() {
        return isDocumentUploaded;
    }

    public int getIsActive() {
        return isActive;
    }

    public int getProviderType() {
        return providerType;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getPartnerEmail() {
        return partnerEmail;
    }

    public int getIsPartnerApprovedByAdmin() {
        return isPartnerApprovedByAdmin;
    }

    /**
     * Setters exist only for status and contact fields. The other fields change only where they
     * are written directly.
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Replaces the stored token with the given value.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }
}
