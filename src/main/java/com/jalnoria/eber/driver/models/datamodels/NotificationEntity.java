/*
 * Carries one notification as Gson binds it from JSON. There are only getters, so an instance
 * keeps the values the reply gave.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * One message of the driver's notification history.
 */
public class NotificationEntity {

    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("subtitle")
    private String subtitle;
    @SerializedName("content")
    private String content;
    /**
     * In the server date format.
     */
    @SerializedName("createdAt")
    private String createdAt;
    /**
     * The JSON key is isUserRead but the field is userRead, so the getter is isUserRead(). A
     * missing key leaves it false.
     */
    @SerializedName("isUserRead")
    private boolean userRead;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public boolean isUserRead() {
        return userRead;
    }
}
