/*
 * Holds the other party's id, name and picture URL for an outgoing call. It is Serializable so
 * CallActivity can receive it as an intent extra keyed by the class name. The SerializedName keys
 * map it from JSON fields such as userFirstName when Gson is used.
 */
package com.jalnoria.eber.driver.ui.Call;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CallerInfo implements Serializable {

    @SerializedName("userFirstName")
    private String firstName;
    @SerializedName("userLastName")
    private String lastName;
    @SerializedName("userPictureUrl")
    private String pictureUrl;
    @SerializedName("userId")
    private String userId;

    public CallerInfo(String userId, String firstName, String lastName, String pictureUrl){
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.pictureUrl = pictureUrl;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getUserId() {
        return userId;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
