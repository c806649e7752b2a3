/*
 * Starts an activity, then overrides its pending transition with the given enter and exit
 * animations; the override has to follow startActivity to take effect.
 */
package com.jalnoria.eber.driver.helpers;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts screens with a chosen enter/exit animation.
 */
public final class ActivityTransitions {

    private ActivityTransitions() {
    }

    public static void startWithAnimation(Activity activity, Intent intent, int enterAnim, int exitAnim) {
        activity.startActivity(intent);
        activity.overridePendingTransition(enterAnim, exitAnim);
    }
}
