/*
 * Declares the Retrofit endpoints for notifications: registering a device token, which answers
 * with the topic lists wrapped in a DataResponse, and reading notification history as an unread
 * count, a page or a single item. Every call sends the session token and a type string; the POST
 * sends its arguments as a form-encoded body, and the GETs send theirs as URL query parameters.
 * NotificationConfig is the Gson-bound payload of the token update, and NotificationTopicsLoader
 * reads it.
 */
package com.jalnoria.eber.driver.notification;

import com.jalnoria.eber.driver.models.DataResponse;
import com.jalnoria.eber.driver.models.datamodels.NotificationEntity;
import com.jalnoria.eber.driver.models.responsemodels.CountEntity;
import com.jalnoria.eber.driver.models.responsemodels.NotificationPageResponse;
import com.google.gson.annotations.SerializedName;

import retrofit2.http.POST;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface NotificationApi {

    @FormUrlEncoded
    @POST("notifications/update_device_token")
    Call<DataResponse<NotificationConfig>> updateDeviceToken(
            @Field("token") String token,
            @Field("device_token") String deviceToken,
            @Field("type") String type
    );

    @GET("notifications/history/unread_count")
    Call<CountEntity> getUnreadCount(
            @Query("token") String token,
            @Query("type") String type
    );

    /**
     * Both ints are primitives, so Retrofit always sends them, and a zero goes out as 0 rather
     * than being left off.
     */
    @GET("notifications/history/page")
    Call<NotificationPageResponse> getNotificationPage(
            @Query("token") String token,
            @Query("type") String type,
            @Query("limit") int limit,
            @Query("pageNumber") int page
    );

    @GET("notifications/history/item")
    Call<NotificationEntity> getNotificationItem(
            @Query("token") String token,
            @Query("type") String type,
            @Query("notificationId") String id
    );

    /**
     * Gson fills the two lists from the JSON keys named in SerializedName, and either list is null
     * when its key is missing, which is why equals and hashCode handle null explicitly.
     */
    final class NotificationConfig {
        @SerializedName("fcmTopicList")
        private List<String> fcmTopicList;
        @SerializedName("serverTopicList")
        private List<String> serverTopicList;

        public final List<String> getFcmTopicList() {
            return fcmTopicList;
        }

        public final List<String> getServerTopicList() {
            return serverTopicList;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof NotificationConfig)) {
                return false;
            }

            final NotificationConfig config = (NotificationConfig) other;
            return Objects.equals(fcmTopicList, config.fcmTopicList)
                    && Objects.equals(serverTopicList, config.serverTopicList);
        }

        @Override
        public int hashCode() {
            // Combines the two list hashes as 31 * fcm + server, with null counting as 0, so two
            // configs with both lists null hash to 0 and stay consistent with equals.
            int result = fcmTopicList != null ? fcmTopicList.hashCode() : 0;
            result = 31 * result + (serverTopicList != null ? serverTopicList.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "NotificationConfig(fcmTopicList=" + fcmTopicList + ", serverTopicList=" + serverTopicList + ")";
        }
    }
}
