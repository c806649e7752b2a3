/*
 * Stand-in for the Freshchat support-chat SDK, which no registry here serves. It keeps the
 * configuration and the user it is given; the chat service itself is not rebuilt, so
 * showConversations opens nothing.
 */
package com.freshchat.consumer.sdk;

import android.content.Context;
import android.util.Log;

import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;

public class Freshchat {
    private static Freshchat instance;

    private FreshchatConfig config;
    private FreshchatUser user = new FreshchatUser();

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat();
        }
        return instance;
    }

    public void init(FreshchatConfig config) {
        this.config = config;
    }

    public FreshchatUser getUser() {
        return user;
    }

    public Freshchat setUser(FreshchatUser user) throws MethodNotAllowedException {
        if (config == null) {
            throw new MethodNotAllowedException("init must be called before setUser");
        }
        this.user = user;
        return this;
    }

    public static void showConversations(Context context) {
        Log.i("Freshchat", "support chat is not available in this build");
    }
}
