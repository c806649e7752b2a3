/*
 * Fetches the driver's notification topic lists and publishes them as an observable TopicState.
 * loadStoredTopics reads the session and device tokens from PreferenceHelper and, when both exist,
 * requestTopics posts them through NotificationApi.updateDeviceToken, and the topic lists come
 * back in that response. The success callback replaces the held state with a new TopicState and
 * passes it to setStateAndNotify from ObservableState.
 */
package com.jalnoria.eber.driver.notification;

import android.content.Context;

import com.jalnoria.eber.driver.models.DataResponse;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.provider.base.ObservableState;
import com.jalnoria.eber.driver.provider.base.callback.ToastCallback;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Callback;

public final class NotificationTopicsLoader extends ObservableState<NotificationTopicsLoader.TopicState> {

    public NotificationTopicsLoader(final Context context) {
        super(context);
    }

    /**
     * Holds final references to the two topic lists, and after requestTopics builds it neither
     * list is null.
     */
    public static final class TopicState {

        private final List<String> fcmTopicList;
        private final List<String> serverTopicList;

        /**
         * Takes the server list first and the FCM list second, the reverse of the field order, so
         * callers must keep this argument order or the two lists swap.
         */
        public TopicState(final List<String> serverTopicList,
                          final List<String> fcmTopicList) {
            this.serverTopicList = serverTopicList;
            this.fcmTopicList = fcmTopicList;
        }

        public List<String> getFcmTopicList() {
            return fcmTopicList;
        }

        public List<String> getServerTopicList() {
            return serverTopicList;
        }

        @Override
        public boolean equals(final Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof TopicState)) {
                return false;
            }

            final TopicState topicState = (TopicState) other;
            return Objects.equals(serverTopicList, topicState.serverTopicList) && Objects.equals(fcmTopicList, topicState.fcmTopicList);
        }

        @Override
        public int hashCode() {
            int result = serverTopicList != null ? serverTopicList.hashCode() : 0;
            result = 31 * result + (fcmTopicList != null ? fcmTopicList.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("State");
            sb.append("(serverTopicList=").append(serverTopicList);
            sb.append(", fcmTopicList=").append(fcmTopicList);
            sb.append(")");
            return sb.toString();
        }
    }

    private void requestTopics(
            final String token,
            final String deviceToken,
            final String type
    ) {
        // Creates a NotificationApi proxy from ApiClient's Retrofit instance on every request.
        NotificationApi api = ApiClient.getRetrofit().create(NotificationApi.class);

        final Callback<DataResponse<NotificationApi.NotificationConfig>> callback =
                new ToastCallback<DataResponse<NotificationApi.NotificationConfig>>(getContext()) {
                    @Override
                    public void onSuccess(final DataResponse<NotificationApi.NotificationConfig> response) {
                        // A missing data object or a missing list becomes an empty ArrayList, so
                        // observers can iterate both lists without null checks; for example, data
                        // holding only fcmTopicList gives an empty server list and the received
                        // FCM list.
                        setStateAndNotify(
                                new TopicState(
                                        response.getData() != null && response.getData().getServerTopicList() != null
                                                ? response.getData().getServerTopicList() : new ArrayList<String>(),
                                        response.getData() != null && response.getData().getFcmTopicList() != null
                                                ? response.getData().getFcmTopicList() : new ArrayList<String>()
                                )
                        );
                    }
                };
        // enqueue runs the request asynchronously, so this method returns at once and the state
        // changes only later, when onSuccess fires.
        api.updateDeviceToken(token, deviceToken, type).enqueue(callback);
    }

    public void loadStoredTopics() {
        String token = PreferenceHelper.getInstance(getContext()).getSessionToken();
        String deviceToken = PreferenceHelper.getInstance(getContext()).getDeviceToken();

        // Without both tokens no request is made and the state is left as it was; the type is
        // always sent as provider.
        if (deviceToken != null && token != null) {
            requestTopics(
                    token,
                    deviceToken,
                    "provider"
            );
        }
    }
}
