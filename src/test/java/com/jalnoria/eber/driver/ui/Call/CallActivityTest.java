package com.jalnoria.eber.driver.ui.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendServer;

import com.jalnoria.eber.driver.network.ApiClient;
import com.queencar.driver.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallActivityTest {
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(0);
        ApiClient.setBaseUrl(backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    private static int iconOf(CallActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void callScreenShowsTheRiderItsButtonsChangeStateAndHangUpClosesIt() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallActivity.class);
        intent.putExtra(CallerInfo.class.getName(), new CallerInfo("rider-1", "Rana", "Haddad", ""));
        CallActivity activity = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        assertEquals("Rana Haddad", ((TextView) activity.findViewById(R.id.driverName)).getText().toString());
        assertTrue(audio.isSpeakerphoneOn());
        activity.findViewById(R.id.speakerphone).performClick();
        assertFalse(audio.isSpeakerphoneOn());
        activity.findViewById(R.id.mute).performClick();
        assertEquals(R.drawable.ic_mic_white_off_24dp, iconOf(activity, R.id.mute));
        activity.findViewById(R.id.hold).performClick();
        assertEquals(R.drawable.ic_pause_white_24dp, iconOf(activity, R.id.hold));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTokenForNoSignedInDriverIsRefused() throws Exception {
        final String[] failure = new String[1];
        new CallRegistrar("not-a-session", new CallRegistrar.RegistrationCallback() {
            @Override
            public void onSuccess() {
                failure[0] = "registered";
            }

            @Override
            public void onFailure(String message) {
                failure[0] = message;
            }
        });
        for (int i = 0; i < 100 && failure[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Error retrieving access token", failure[0]);
    }
}
