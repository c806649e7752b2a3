/*
 * Maps a provider profile reply onto fields for the IDataResponse status, identity, contact,
 * approval state and device details. Gson fills every field from its JSON key. Most fields are
 * read-only afterwards, and a small set of setters lets callers overwrite the status, contact,
 * address and token values after parsing. Integer flags and string identifiers are returned
 * exactly as received, with no conversion or validation.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.IDataResponse;

public class ProviderDataResponse implements IDataResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("message")
    private String message;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("gender")
    private String gender;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("bio")
    private String bio;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("email")
    private String email;
    @SerializedName("phone")
    private String phone;
    @SerializedName("address")
    private String address;
    @SerializedName("city")
    private String city;
    @SerializedName("country")
    private String country;
    /**
     * Approval, document and activity states arrive as ints, not booleans, and are returned
     * unchanged.
     */
    @SerializedName("is_approved")
    private int isApproved;
    /**
     * loginBy and socialUniqueId are plain strings. Nothing here links or checks them against each
     * other.
     */
    @SerializedName("login_by")
    private String loginBy;
    @SerializedName("picture")
    private String picture;
    @SerializedName("country_phone_code")
    private String countryPhoneCode;
    @SerializedName("zipcode")
    private String zipcode;
    @SerializedName("social_unique_id")
    private String socialUniqueId;
    @SerializedName("token")
    private String token;
    @SerializedName("unique_id")
    private String uniqueId;
    @SerializedName("is_document_uploaded")
    private int isDocumentUploaded;
    @SerializedName("is_active")
    private int isActive;
    /**
     * providerType is numeric, while providerId and providerTypeId are strings. Comparing them
     * requires an explicit conversion.
     */
    @SerializedName("provider_type")
    private int providerType;
    @SerializedName("provider_id")
    private String providerId;
    @SerializedName("partner_email")
    private String partnerEmail;
    /**
     * A partner-approval flag kept apart from isApproved, so the two values can differ.
     */
    @SerializedName("is_partner_approved_by_admin")
    private int isPartnerApprovedByAdmin;
    @SerializedName("is_available")
    private int isAvailable;

    /**
     * The device fields below have no getters, so they are stored but not exposed by this class.
     */
    @SerializedName("provider_type_id")
    private String providerTypeId;
    @SerializedName("device_type")
    private String deviceType;
    @SerializedName("app_version")
    private String appVersion;
    @SerializedName("device_token")
    private String deviceToken;
    @SerializedName("device_timezone")
    private String deviceTimezone;

    /**
     * Every getter returns its field directly. An absent JSON key yields null for strings and 0 or
     * false for primitives.
     */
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

    public int getIsAvailable() {
        return isAvailable;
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
     * Only these setters exist. Every other field can change only through deserialization, so
     * adding another editable field means adding its setter here.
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
     * Overwrites the stored token. Later calls to getToken return this value instead of the parsed
     * one.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }
}
