package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of twilio/accessToken: the voice access token for the asked identity.
 */
public class TwilioAccessTokenResponse {

    /**
     * Null when the reply has no "token" key.
     */
    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
