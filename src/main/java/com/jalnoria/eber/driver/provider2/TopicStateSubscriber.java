/*
 * Keeps notification topic subscriptions in line with each published topic state by passing the
 * server's and FCM's topic lists to a new TopicSubscriptionManager; errors are ignored.
 */
package com.jalnoria.eber.driver.provider2;

import com.jalnoria.eber.driver.helpers.TopicSubscriptionManager;
import com.jalnoria.eber.driver.provider.base.ErrorIgnoringSubscriber;
import com.jalnoria.eber.driver.notification.NotificationTopicsLoader;

public final class TopicStateSubscriber extends ErrorIgnoringSubscriber<NotificationTopicsLoader.TopicState> {
    /**
     * The constructor is package-private, so instances can only be created from within provider2,
     * as AppContainer does.
     */
    TopicStateSubscriber() {
    }

    @Override
    public void onStateChanged(NotificationTopicsLoader.TopicState state, String byAction) {
        new TopicSubscriptionManager().updateTopics(state.getServerTopicList(), state.getFcmTopicList());
    }
}
