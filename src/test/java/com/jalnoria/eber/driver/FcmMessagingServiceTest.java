package com.jalnoria.eber.driver;

import static com.jalnoria.eber.driver.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.google.firebase.messaging.RemoteMessage;
import com.jalnoria.eber.driver.components.CountryPhoneInput.PhoneInput;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.ui.MainActivity;
import com.jalnoria.eber.driver.ui.NotificationDetailsActivity;
import com.jalnoria.eber.driver.ui.NotificationListActivity;
import com.jalnoria.eber.driver.ui.SignInActivity.SignInActivity;
import com.jalnoria.eber.driver.ui.SplashScreenActivity;
import com.jalnoria.eber.driver.ui.main.MainDrawerActivity;
import com.queencar.driver.R;
import com.twilio.voice.Voice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Twilio's classes are not Android SDK ones, so its package is listed for instrumentation; without
 * that the Voice shadow would not take effect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.twilio.voice", shadows = {FcmMessagingServiceTest.ShadowVoice.class, FcmMessagingServiceTest.ShadowTaskStackBuilder.class})
public class FcmMessagingServiceTest {
    /**
     * Twilio's native library has no build for this machine: it is not loaded, and its native
     * check then finds the message not to be a call, as it does for a push without Twilio's keys.
     */
    @Implements(value = Voice.class, isInAndroidSdk = false)
    public static class ShadowVoice {
        /**
         * Left empty so nothing native is loaded.
         */
        @Implementation
        protected static void loadLibrary(Context context) {
        }
    }

    /**
     * Robolectric's task manager drops a task stack started as a user (nothing records it): the
     * stack is handed to Context.startActivities, which records each activity started.
     */
    @Implements(TaskStackBuilder.class)
    public static class ShadowTaskStackBuilder {
        @RealObject
        private TaskStackBuilder real;

        /**
         * Replaces the framework's start; the source context is read from the builder's private
         * field by reflection.
         */
        @Implementation
        protected void startActivities(Bundle options) {
            Context source = ReflectionHelpers.getField(real, "mSourceContext");
            source.startActivities(real.getIntents(), options);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private String providerId;

    @Before
    public void start() throws Exception {
        // Runs before any screen loads images, so outside hosts fail fast instead of being
        // reached.
        LocalNetwork.only();
        backend = BackendServer.start(0);
        ApiClient.setBaseUrl(backend.url());
        providerId = SignedInDriver.signIn(backend, app, "790000001");
    }

    @After
    public void stop() throws InterruptedException {
        waitFor(Waits::callsDone); // no reply from this test fails on the stopped stand-in in the next
        // Stopped only after pending calls are done.
        backend.stop();
    }

    /** Hands a push with the given data to the service as the system does; returns what it posted. */
    private Notification push(String... keyValues) {
        // A fresh service per push, so no state carries from one message to the next inside the
        // service object.
        FcmMessagingService service = Robolectric.buildService(FcmMessagingService.class).create().get();
        Bundle data = new Bundle();
        // A sender value set on every push; the key/value pairs follow in order.
        data.putString("from", "000000000000");
        // Pairs are read two at a time, so an odd count throws on the missing value.
        for (int i = 0; i < keyValues.length; i += 2) data.putString(keyValues[i], keyValues[i + 1]);
        service.onMessageReceived(new RemoteMessage(data));
        // Runs what the service posted to the main thread before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when nothing was posted under this id; the text helpers below would then throw.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2688);
    }

    private static String text(Notification notification) {
        // A missing text becomes the string "null", so an assertion on it fails with a readable
        // value.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Delivers a new-trip push (code 201) as the system does and tells whether its alert vibrates. */
    private boolean newTripPushVibrates() {
        Notification posted = push("message", "201");
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Vibration belongs to the channel the notification names, not to the notification, so the
        // channel is looked up.
        return manager.getNotificationChannel(posted.getChannelId()).shouldVibrate();
    }

    @Test
    public void newTripPushVibratesOnlyWithVibrationOn() {
        // Both settings run in one test, so the channel must follow the setting at the time of
        // each push.
        PreferenceHelper.getInstance(app).setVibrateEnabled(false);
        assertFalse(newTripPushVibrates());
        PreferenceHelper.getInstance(app).setVibrateEnabled(true);
        assertTrue(newTripPushVibrates());
    }

    @Test
    public void eachCodeShowsItsMessageAndSendsItsBroadcast() {
        // Each row pairs a push code with the action it must broadcast; 242 has none, so only its
        // text is checked.
        String[][] codes = {{"205", "ACTION_CANCEL"}, {"207", "eber.provider.PROVIDER_APPROVED"},
                {"208", "eber.provider.PROVIDER_DECLINE"}, {"210", "eber.provider.USER_DESTINATION_UPDATE"},
                {"211", "eber.provider.PAYMENT_CASH"}, {"212", "eber.provider.PAYMENT_CARD"},
                {"241", "eber.provider.PROVIDER_TRIP_END"}, {"242", null}};
        List<String> local = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        // Only real actions join the filter, so the null row adds nothing.
        for (String[] code : codes) if (code[1] != null) filter.addAction(code[1]);
        // Catches actions sent through the local broadcast manager, which the application's shadow
        // does not record.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent.getAction());
            }
        }, filter);
        for (String[] code : codes) {
            // Both records are cleared per code, so a broadcast is credited to the push that sent
            // it.
            local.clear();
            shadowOf(app).clearBroadcastIntents();
            Notification posted = push("message", code[0]);
            // The expected text is looked up by name, push_message_ plus the code; for 205 that is
            // push_message_205.
            int id = app.getResources().getIdentifier("push_message_" + code[0], "string", app.getPackageName());
            assertEquals(code[0], app.getString(id), text(posted));
            List<String> sent = new ArrayList<>(local);
            // Global broadcasts join the local ones, so the action may be sent either way.
            for (Intent intent : shadowOf(app).getBroadcastIntents()) sent.add(intent.getAction());
            // The failure message shows the code and everything it sent.
            if (code[1] != null) assertTrue(code[0] + " " + sent, sent.contains(code[1]));
        }
    }

    @Test
    public void anUnknownCodeShowsTheCodeItself() {
        // A code with no message string of its own shows as its digits.
        assertEquals("299", text(push("message", "299")));
    }

    /** Issue 33: the forced log-out keeps the push token, and signing in again hands it to the stand-in. */
    @Test
    public void forcedLogOutClearsTheSessionAndOpensTheWelcomeScreen() throws Exception {
        PreferenceHelper.getInstance(app).setFcmToken("fcm-token-1"); // as a new token is stored
        Notification posted = push("message", "230");
        assertEquals(app.getString(R.string.push_message_230), text(posted));
        // After code 230 the session token is gone.
        assertNull(PreferenceHelper.getInstance(app).getSessionToken());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The main screen starts with CLEAR_TASK, so no earlier screen stays beneath it.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Signs in again through the real screen, with the stored token left in place.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        PhoneInput phone = signIn.findViewById(R.id.phoneInput);
        waitFor(() -> !phone.getCountryCodeText().isEmpty()); // the countries are loaded
        // Country code and number match the driver signed in by start.
        phone.setCountryCodeText("+962");
        phone.setPhoneText("790000001");
        ((EditText) signIn.findViewById(R.id.etSignInPassword)).setText("secret1");
        signIn.findViewById(R.id.btnSignIn).performClick();
        waitFor(() -> shadowOf(app).getNextStartedActivity() != null); // the drawer
        assertEquals("fcm-token-1", backend.deviceToken(providerId));
    }

    @Test
    public void aPlainMessageShowsItsTitleAndBodyAndOpensItsDetail() {
        // The gcm.n keys carry a notification payload's title and body as the messaging library
        // reads them, and messageId names the detail to open.
        Notification posted = push("messageId", "n-7", "gcm.n.e", "1", "gcm.n.title", "Fuel offer", "gcm.n.body", "10% off today");
        assertEquals("Fuel offer", String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("10% off today", text(posted));
        // The saved intent is the one wrapped in the notification's pending intent.
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(NotificationDetailsActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("n-7", opens.getStringExtra("messageId"));
    }

    /** Issue 41: of two messages not yet tapped, the notification opens the latest. */
    @Test
    public void aSecondMessageBeforeATapOpensTheSecond() {
        push("messageId", "n-7", "gcm.n.e", "1", "gcm.n.title", "Fuel offer", "gcm.n.body", "10% off today");
        Notification posted = push("messageId", "n-8", "gcm.n.e", "1", "gcm.n.title", "Tolls", "gcm.n.body", "New rates");
        // The second push replaces the first under the same id, and its pending intent carries the
        // second message's id.
        assertEquals("n-8", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("messageId"));
    }

    @Test
    public void aTappedPushOpensTheDetailOverTheMainScreen() throws Exception {
        System.setProperty("remoteconfig.country_url_list", backend.countryUrlList());
        Intent tapped = new Intent(app, SplashScreenActivity.class).putExtra("messageId", "n-7");
        Robolectric.buildActivity(SplashScreenActivity.class, tapped).setup();
        // Waits with peek, so the started intents stay in place for the checks below.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent detail = shadowOf(app).getNextStartedActivity();   // the latest first
        assertEquals(NotificationDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("n-7", detail.getStringExtra("messageId"));
        // The main screen comes out next, beneath the detail.
        assertEquals(MainDrawerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewTokenReachesTheStandInAndSubscribesTheTopics() throws Exception {
        // onNewToken is called directly, as the library would on a new token.
        FcmMessagingService service = Robolectric.buildService(FcmMessagingService.class).create().get();
        service.onNewToken("fcm-token-1");
        // Both the upload and the topic subscription run in the background, so the wait ends only
        // when both are seen; the subscription shows only as its log line.
        waitFor(() -> "fcm-token-1".equals(backend.deviceToken(providerId))
                && ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("subscribeToTopic provider_" + providerId)));
        assertEquals("fcm-token-1", backend.deviceToken(providerId));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("subscribeToTopic provider_" + providerId)));
    }

    private static String title(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        // Position 5 is the drawer's notifications row, which uses the drawer title view; any
        // other position is an inbox row. A row not yet bound gives "", so the waits keep polling.
        return row == null ? "" : ((TextView) row.itemView.findViewById(position == 5 ? R.id.tvDrawerItemTitle : R.id.tvNotificationTitle)).getText().toString();
    }

    @Test
    public void theInboxListsNotificationsAndOpeningOneLowersTheBadge() throws Exception {
        // Two unread notifications, the second added last.
        backend.addNotification(providerId, "Documents", "Licence", "Your licence expires soon.");
        backend.addNotification(providerId, "Bonus", "Weekend", "Ten trips earn a bonus.");
        ActivityController<MainDrawerActivity> drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup();
        RecyclerView menu = drawer.get().findViewById(R.id.listViewDrawer);
        String badge = app.getString(R.string.text_notifications);
        // The drawer's row shows the unread count in brackets: two added, so "(2)".
        waitFor(() -> title(menu, 5).equals(badge + " (2)"));
        assertEquals(badge + " (2)", title(menu, 5));

        NotificationListActivity inbox = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        RecyclerView list = inbox.findViewById(R.id.rvNotificationList);
        // Newest first: "Bonus", added last, sits at 0 and "Documents" at 1.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && title(list, 1).equals("Documents"));
        assertEquals("Bonus", title(list, 0));
        assertEquals("Documents", title(list, 1));

        // Opens row 1, "Documents"; the activity it starts is read from the inbox's shadow and
        // built by hand.
        inbox.onItemClick(null, 1);
        Intent opened = shadowOf(inbox).getNextStartedActivity();
        NotificationDetailsActivity detail = Robolectric.buildActivity(NotificationDetailsActivity.class, opened).setup().get();
        TextView content = detail.findViewById(R.id.tvNotificationContent);
        waitFor(() -> content.getText().length() > 0);
        assertEquals("Your licence expires soon.", content.getText().toString());
        // Created moments ago, the notification is dated today.
        assertEquals(app.getString(R.string.text_today), ((TextView) detail.findViewById(R.id.tvNotificationDate)).getText().toString());
        String time = ((TextView) detail.findViewById(R.id.tvNotificationTime)).getText().toString();
        // The time is either "now" or some minutes ago, so a minute passing during the test does
        // not fail it.
        assertTrue(time, time.equals(app.getString(R.string.text_time_now)) || time.contains(app.getString(R.string.text_time_min_ago)));

        // Pausing and resuming the drawer makes it fetch the count again; one of two read leaves
        // "(1)".
        drawer.pause().resume();
        waitFor(() -> title(menu, 5).equals(badge + " (1)"));
        assertEquals(badge + " (1)", title(menu, 5));
    }
}
