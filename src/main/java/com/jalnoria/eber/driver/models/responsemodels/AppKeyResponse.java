/*
 * Carries the app-key reply as Gson binds it. The success and errorCode fields satisfy
 * IDataResponse, so shared reply handling can check the result before any setting is read. When
 * keys are missing, success is false, errorCode is 0 and the strings are null.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import com.jalnoria.eber.driver.models.IDataResponse;

/**
 * Reply of getappkeys: the app settings a server publishes, among them the newest driver app
 * version and whether updating to it is forced.
 */
public class AppKeyResponse implements IDataResponse {

    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("message")
    private String message;
    /**
     * The newest version code comes as a string, not an int; a caller that compares it numerically
     * must parse it and handle null.
     */
    @SerializedName("android_provider_app_version_code")
    private String androidProviderAppVersionCode;
    @SerializedName("is_android_provider_app_force_update")
    private boolean androidProviderAppForceUpdate;
    @SerializedName("admin_email")
    private String adminEmail;
    @SerializedName("admin_phone")
    private String adminPhone;
    /**
     * Support contact detail, like the two above; each is null when the server leaves it out.
     */
    @SerializedName("whatsapp_number")
    private String whatsappNumber;

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getAndroidProviderAppVersionCode() {
        return androidProviderAppVersionCode;
    }

    public boolean isAndroidProviderAppForceUpdate() {
        return androidProviderAppForceUpdate;
    }

    public String getAdminEmail() {
        return adminEmail;
    }

    public String getAdminPhone() {
        return adminPhone;
    }

    public String getWhatsappNumber() {
        return whatsappNumber;
    }
}
