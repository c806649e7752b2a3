package com.jalnoria.eber.driver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.twilio.voice.Voice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.twilio.voice", shadows = FcmMessagingServiceTest.ShadowVoice.class)
public class FcmMessagingServiceTest {
    /**
     * Twilio's native library has no build for this machine: it is not loaded, and its native
     * check then finds the message not to be a call, as it does for a push without Twilio's keys.
     */
    @Implements(value = Voice.class, isInAndroidSdk = false)
    public static class ShadowVoice {
        @Implementation
        protected static void loadLibrary(Context context) {
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers a new-trip push (code 201) as the system does and tells whether its alert vibrates. */
    private boolean newTripPushVibrates() {
        FcmMessagingService service = Robolectric.buildService(FcmMessagingService.class).create().get();
        Bundle data = new Bundle();
        data.putString("from", "000000000000");
        data.putString("message", "201");
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification posted = shadowOf(manager).getNotification(2688);
        return manager.getNotificationChannel(posted.getChannelId()).shouldVibrate();
    }

    @Test
    public void newTripPushVibratesOnlyWithVibrationOn() {
        PreferenceHelper.getInstance(app).setVibrateEnabled(false);
        assertFalse(newTripPushVibrates());
        PreferenceHelper.getInstance(app).setVibrateEnabled(true);
        assertTrue(newTripPushVibrates());
    }
}
