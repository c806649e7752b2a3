/*
 * Moves push topic subscriptions from one list to another. It unsubscribes from topics found only
 * in the previous list and subscribes to topics found only in the new list, leaving topics in both
 * untouched.
 */
package com.jalnoria.eber.driver.helpers;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

public final class TopicSubscriptionManager {

    public final void updateTopics(List<String> newTopicList, List<String> prevTopicList) {
        // Topics that are no longer in the new list
        ArrayList<String> removedTopics = new ArrayList<>();
        // For example, previous [a, b] and new [b, c] unsubscribe from a and subscribe to c. A
        // topic repeated in one list is acted on once per repeat.
        for (String topic : prevTopicList) {
            if (!newTopicList.contains(topic)) {
                removedTopics.add(topic);
            }
        }
        List<Object> unsubscribeTasks = new ArrayList<>(removedTopics.size());
        for (String topic : removedTopics) {
            Log.i(TopicSubscriptionManager.class.getSimpleName(), "unsubscribeFromTopic " + topic);
            // Each Firebase call starts its request asynchronously, and all unsubscribe requests
            // are started before any subscribe request.
            unsubscribeTasks.add(FirebaseMessaging.getInstance().unsubscribeFromTopic(topic));
        }

        // Topics that were not in the previous list
        ArrayList<String> addedTopics = new ArrayList<>();
        for (String topic : newTopicList) {
            if (!prevTopicList.contains(topic)) {
                addedTopics.add(topic);
            }
        }
        List<Object> subscribeTasks = new ArrayList<>(addedTopics.size());
        for (String topic : addedTopics) {
            Log.i(TopicSubscriptionManager.class.getSimpleName(), "subscribeToTopic " + topic);
            subscribeTasks.add(FirebaseMessaging.getInstance().subscribeToTopic(topic));
        }
    }
}
