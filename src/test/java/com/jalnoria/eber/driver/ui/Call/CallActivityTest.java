/*
 * Tests the voice-call screens in Robolectric against a local BackendServer started once for the
 * class. It covers opening the call screen from a trip, the speaker, mute, hold and hang-up
 * buttons, a failed token registration, and incoming call pushes. An incoming call is simulated by
 * building a CallInvite reflectively from a push map and handing it to CallMessageHandler. The
 * test then runs IncomingCallNotificationService with the intent the handler started, while a
 * SoundPool shadow records whether a looping ringtone plays.
 */
package com.jalnoria.eber.driver.ui.Call;

import static com.jalnoria.eber.driver.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import backend.BackendServer;

import com.jalnoria.eber.driver.LocalNetwork;
import com.jalnoria.eber.driver.MyApplication;
import com.jalnoria.eber.driver.SignedInDriver;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.ui.Call.push.CallMessageHandler;
import com.jalnoria.eber.driver.ui.main.MainDrawerActivity;
import com.queencar.driver.R;
import com.twilio.voice.CallInvite;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallActivityTest {
    /**
     * Shared by every test in the class. It is started once before them and stopped after them.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        LocalNetwork.only();
        backend = BackendServer.start(0);
        // Every ApiClient call in these tests goes to this backend.
        ApiClient.setBaseUrl(backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** The sound engine: sounds load at once, and it tells whether a looping sound (a ringtone) plays. */
    @Implements(SoundPool.class)
    public static class RingingSoundPool extends ShadowSoundPool {
        /**
         * The flag is static and cleared only by stop, so it stays true from the first looping
         * play until any stream is stopped, across all pools.
         */
        static boolean ringing;

        @Implementation
        protected int load(Context context, int resId, int priority) {
            int id = super.load(context, resId, priority);
            // Reports the load as finished at once, so code that waits for the loaded callback
            // goes on to play.
            notifyResourceLoaded(resId, true);
            return id;
        }

        @Implementation
        protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int device) {
            // A loop of -1 repeats forever in SoundPool. The |= keeps the flag set if a one-shot
            // sound plays afterwards.
            ringing |= loop == -1;
            return super._play(soundId, left, right, priority, loop, rate, device);
        }

        @Implementation
        protected void stop(int streamId) {
            // Stopping any stream clears the flag, and the real stop is not called.
            ringing = false;
        }
    }

    private static int iconOf(CallActivity activity, int id) {
        // Reads which drawable resource the ImageView shows, so a test can check the icon changed
        // after a click.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    @Config(application = MyApplication.class)
    public void theCallScreenOpensFromATripWithTheRidersName() throws Exception {
        // Creates a driver with a vehicle, the required documents and approval, then places the
        // driver at a position and signs in to get a session token.
        String driver = backend.addAccount("+962", "790000009", "secret1", "Sami", "Odeh");
        backend.addVehicle(driver, "Corolla", "12-3456", "Toyota", "white", "2020", true);
        backend.uploadRequiredDocuments(driver);
        backend.approveDriver(driver);
        backend.setPosition(driver, 31.9539, 35.9106);
        String token = backend.signIn(driver);
        // The driver is switched online directly over HTTP with the session token, outside the
        // app.
        HttpURLConnection online = (HttpURLConnection) new URL(backend.url() + "togglestate").openConnection();
        online.setDoOutput(true);
        online.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = online.getOutputStream()) {
            out.write(("{\"provider_id\":\"" + driver + "\",\"token\":\"" + token + "\",\"is_active\":\"1\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, online.getResponseCode());
        PreferenceHelper preferences = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        // Stores the provider id, session token and trip id that the drawer and trip screen then
        // load.
        preferences.setProviderId(driver);
        preferences.setSessionToken(token);
        preferences.setTripId(backend.askForTripNear(driver));
        ApiClient.setBaseUrl(backend.url());

        MainDrawerActivity drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        drawer.showTripFragment();
        // Polls up to 600 times at 50 ms each, about 30 s, idling the main looper each time, until
        // the trip's rider name has been loaded into its view.
        for (int i = 0; i < 600 && (drawer.findViewById(R.id.tvTripUserName) == null
                || ((TextView) drawer.findViewById(R.id.tvTripUserName)).length() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String rider = ((TextView) drawer.findViewById(R.id.tvTripUserName)).getText().toString();
        drawer.findViewById(R.id.btnTripCall).performClick();
        // Picks the in-app call option from the dialog that the trip's call button shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnTwilio).performClick();
        Intent call = shadowOf(drawer).getNextStartedActivity();
        // Other activities may have been started first, so started intents are skipped until one
        // targets CallActivity.
        while (!CallActivity.class.getName().equals(call.getComponent().getClassName())) {
            call = shadowOf(drawer).getNextStartedActivity();
        }
        // Only create is run, which is enough to fill the name view from the intent.
        CallActivity screen = Robolectric.buildActivity(CallActivity.class, call).create().get();
        assertEquals(rider, ((TextView) screen.findViewById(R.id.driverName)).getText().toString());
    }

    @Test
    public void callScreenShowsTheRiderItsButtonsChangeStateAndHangUpClosesIt() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallActivity.class);
        // The caller travels as an extra keyed by CallerInfo's class name, and the screen joins
        // its first and last names.
        intent.putExtra(CallerInfo.class.getName(), new CallerInfo("rider-1", "Rana", "Haddad", ""));
        CallActivity activity = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        assertEquals("Rana Haddad", ((TextView) activity.findViewById(R.id.driverName)).getText().toString());
        // The speakerphone starts on, and one click on the speaker button turns it off.
        assertTrue(audio.isSpeakerphoneOn());
        activity.findViewById(R.id.speakerphone).performClick();
        assertFalse(audio.isSpeakerphoneOn());
        activity.findViewById(R.id.mute).performClick();
        // Mute switches its icon to the mic-off drawable, and hold switches its icon to the pause
        // drawable.
        assertEquals(R.drawable.ic_mic_white_off_24dp, iconOf(activity, R.id.mute));
        activity.findViewById(R.id.hold).performClick();
        assertEquals(R.drawable.ic_pause_white_24dp, iconOf(activity, R.id.hold));

        // Back ends the call and closes the screen, which isFinishing confirms.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTokenForNoSignedInDriverIsRefused() throws Exception {
        // A one-element array lets the anonymous callback write a result that the test then reads.
        final String[] failure = new String[1];
        // The constructor starts registration by itself, and nothing else is called on the
        // registrar.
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
        // waitFor polls until either callback has run, because the token request completes
        // asynchronously.
        waitFor(() -> failure[0] != null);
        // A session the backend does not know makes the token fetch fail with this message.
        assertEquals("Error retrieving access token", failure[0]);
    }

    /** The invite Twilio's SDK makes of a call push (its native part that reads a push can't run here). */
    private static CallInvite invite() throws Exception {
        return invite("CA0001");
    }

    private static CallInvite invite(String callSid) throws Exception {
        // These are the fields a call push carries. Only the call sid changes between invites,
        // which lets two calls be told apart.
        Map<String, String> push = new HashMap<>();
        push.put("twi_message_type", "twilio.voice.call");
        push.put("twi_call_sid", callSid);
        push.put("twi_from", "client:rider-1");
        push.put("twi_to", "client:driver-1");
        push.put("twi_bridge_token", "bridge");
        push.put("twi_message_id", "message-1");
        push.put("twi_params", "displayName=Rana%20Haddad");
        // CallInvite.create is not accessible, so reflection is used to build the invite from the
        // map.
        Method create = CallInvite.class.getDeclaredMethod("create", Map.class);
        create.setAccessible(true);
        return (CallInvite) create.invoke(null, push);
    }

    @Test
    @Config(shadows = RingingSoundPool.class)
    public void anIncomingCallPushShowsTheNotificationAndRejectingItStopsTheRingtone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The handler starts IncomingCallNotificationService, and the next started service intent
        // is that start.
        new CallMessageHandler(app).onCallInvite(invite());

        ServiceController<IncomingCallNotificationService> service = Robolectric.buildService(
                IncomingCallNotificationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // The notification text is the display name taken from the push's params.
        assertEquals("Rana Haddad", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The ringtone plays as a looping sound, so the shadow's flag is set.
        assertTrue(RingingSoundPool.ringing);

        // The first action's pending intent holds the reject intent, which is sent back to the
        // same service as start id 2.
        Intent reject = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals("ACTION_REJECT", reject.getAction());
        service.withIntent(reject).startCommand(0, 2);
        assertFalse(RingingSoundPool.ringing);
        // Rejecting stops the ringtone and takes the service out of the foreground.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    @Config(application = MyApplication.class)
    public void anIncomingCallPushWithTheDrawerOnScreenOpensTheCallScreenAtOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's providers as the process starts; Robolectric does not.
        Robolectric.setupContentProvider(InitializationProvider.class);
        // Signs a driver in on the backend and in the app, so MainDrawerActivity can start.
        SignedInDriver.signIn(backend, app, "790000010");
        ActivityController<MainDrawerActivity> drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup();
        // Drops services started during setup, so the next started service is the one the push
        // causes.
        shadowOf(app).clearStartedServices();
        new CallMessageHandler(app).onCallInvite(invite());

        IncomingCallNotificationService service = Robolectric.buildService(
                IncomingCallNotificationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        // With the drawer on screen, no notification is posted, and the service starts the call
        // screen directly.
        assertNull(shadowOf(service).getLastForegroundNotification());
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        // The intent carries ACTION_INCOMING_CALL, the same action the following test uses to open
        // the screen for an invite.
        assertEquals("ACTION_INCOMING_CALL", call.getAction());
        // The drawer leaves the screen, or the process lifecycle (made once per JVM) stays resumed for the next test.
        drawer.pause().stop();
        // Runs the main-looper tasks posted within a second, so the pause and stop take effect
        // before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Issue 43: leaving an incoming call's screen and coming back shows the call once, so declining it closes the screen. */
    @Test
    public void decliningACallAfterLeavingAndReturningClosesTheScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallActivity.class);
        intent.setAction("ACTION_INCOMING_CALL");
        // The invite goes under INCOMING_CALL_INVITE, the same key the service's reject intent
        // uses.
        intent.putExtra("INCOMING_CALL_INVITE", invite());
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, intent).setup();
        // Leaves the screen and comes back to it: pause, stop, restart, resume.
        screen.pause().stop().restart().resume();
        // Hang-up on an unanswered incoming call declines it and must close the screen.
        screen.get().findViewById(R.id.hangup).performClick();
        assertTrue(screen.get().isFinishing());
    }

    /** Issue 43: a second call's notification leaves the first one's decline with the first call. */
    @Test
    public void aSecondIncomingCallLeavesTheFirstNotificationsDeclineWithTheFirstCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new CallMessageHandler(app).onCallInvite(invite("CA0001"));
        ServiceController<IncomingCallNotificationService> service = Robolectric.buildService(
                IncomingCallNotificationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Notification first = shadowOf(service.get()).getLastForegroundNotification();
        Thread.sleep(5); // the notification id is taken from the clock
        new CallMessageHandler(app).onCallInvite(invite("CA0002"));
        // The second push is delivered to the same service instance as start id 2.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);

        // The first notification's reject intent is read after the second call arrived, and it
        // must still carry the first invite's call sid.
        Intent reject = shadowOf(first.actions[0].actionIntent).getSavedIntent();
        assertEquals("CA0001", ((CallInvite) reject.getParcelableExtra("INCOMING_CALL_INVITE")).getCallSid());
    }
}
