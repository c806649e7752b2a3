package com.jalnoria.eber.driver;

import android.content.Context;

import backend.BackendServer;

import com.jalnoria.eber.driver.helpers.PreferenceHelper;

/** The tests' driver: an account of +962 on the backend stand-in, signed in as sign-in stores it. */
public final class SignedInDriver {
    private SignedInDriver() {
    }

    /** Adds the account with that phone, stores its provider id and session token, and returns the id. */
    public static String signIn(BackendServer backend, Context context, String phone) {
        // "+962" is the country code. Every test driver shares this password and name, and only
        // the phone differs.
        String providerId = backend.addAccount("+962", phone, "secret1", "Sami", "Odeh");
        PreferenceHelper preferences = PreferenceHelper.getInstance(context);
        preferences.setProviderId(providerId);
        preferences.setSessionToken(backend.signIn(providerId));
        return providerId;
    }
}
