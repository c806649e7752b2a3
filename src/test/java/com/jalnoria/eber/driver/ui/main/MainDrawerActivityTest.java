/*
 * Tests MainDrawerActivity's drawer, its routing after launch, log-out and back handling against a
 * BackendServer started for each test. signIn clears the preferences, starts the server, points
 * remote config and ApiClient at it and stores a signed-in driver with a name and a +962 phone
 * code. stop waits for pending calls before shutting the server. settle advances the main looper's
 * clock so the 3.5 s routing and the drawer animation can run. tapEntry opens the drawer, scrolls
 * to a row, taps its centre and steps frames until the drawer has closed. Tests read the started
 * activities from Robolectric shadows and check state on the server.
 */
package com.jalnoria.eber.driver.ui.main;

import static com.jalnoria.eber.driver.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.jalnoria.eber.driver.SignedInDriver;
import com.jalnoria.eber.driver.Waits;
import com.jalnoria.eber.driver.components.c.MessageDialog;
import com.jalnoria.eber.driver.components.c.YesNoDialog;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;
import com.jalnoria.eber.driver.ui.ContactUsActivity;
import com.jalnoria.eber.driver.ui.DocumentActivity;
import com.jalnoria.eber.driver.ui.EarningActivity;
import com.jalnoria.eber.driver.ui.MainActivity;
import com.jalnoria.eber.driver.ui.NotificationListActivity;
import com.jalnoria.eber.driver.ui.ProfileActivity;
import com.jalnoria.eber.driver.ui.SettingsActivity.SettingActivity;
import com.jalnoria.eber.driver.ui.SplashScreenActivity;
import com.jalnoria.eber.driver.ui.TripHistoryActivity;
import com.jalnoria.eber.driver.ui.paycash.PayCashActivity;
import com.jalnoria.eber.driver.ui.purchase.PurchaseActivity;
import com.jalnoria.eber.driver.ui.selectVehicleActivity.SelectVehicleActivity;
import com.queencar.driver.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainDrawerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One preferences object serves both the setup and the assertions on the session token.
     */
    private final PreferenceHelper preferences = PreferenceHelper.getInstance(app);
    private BackendServer backend;
    private String providerId;

    /** A driver of +962 signed in, as sign-in stores him. */
    @Before
    public void signIn() throws Exception {
        // Clearing first keeps values stored by earlier tests out of this one.
        preferences.clearPreferences();
        backend = BackendServer.start(0);
        // Remote config reads its country URL list from this system property, which is set to the
        // server's list.
        System.setProperty("remoteconfig.country_url_list", backend.countryUrlList());
        ApiClient.setBaseUrl(backend.url());
        providerId = SignedInDriver.signIn(backend, app, "790000001");
        preferences.setFirstName("Sami");
        preferences.setLastName("Odeh");
        preferences.setCountryPhoneCode("+962");
    }

    @After
    public void stop() throws InterruptedException {
        // the map's requests are answered now, not after the stand-in stops, in the next test
        waitFor(Waits::callsDone);
        backend.stop();
    }

    /** Lets the main thread's clock run on (the routing waits 3.5 s, the drawer animates). */
    private static void settle(long millis) {
        // idleFor moves the main looper's clock forward and runs every task that falls due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static View row(MainDrawerActivity drawer, int position) {
        // Returns null when the row at that position is not bound, for example when it is scrolled
        // out of view.
        RecyclerView.ViewHolder holder = ((RecyclerView) drawer.findViewById(R.id.listViewDrawer))
                .findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static View scrolledTo(MainDrawerActivity drawer, int position) {
        ((RecyclerView) drawer.findViewById(R.id.listViewDrawer)).scrollToPosition(position);
        // Lets the scroll lay out the row before it is looked up.
        settle(100);
        return row(drawer, position);
    }

    /** Opens the drawer and taps its row at the position, as the driver does; the drawer slides closed. */
    private static void tapEntry(MainDrawerActivity drawer, int position) {
        DrawerLayout layout = drawer.findViewById(R.id.DrawerLayout);
        // Opens the drawer without animation so its rows can be tapped at once.
        layout.openDrawer(Gravity.START, false);
        View row = scrolledTo(drawer, position);
        // The centre of the row in the list's coordinates, where the down and up events are sent.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        RecyclerView list = drawer.findViewById(R.id.listViewDrawer);
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Steps at most 100 frames of 16 ms, about 1.6 s, calling computeScroll so the drawer's
        // slide moves on each frame.
        for (int frame = 0; frame < 100 && layout.isDrawerVisible(Gravity.START); frame++) {
            settle(16);
            layout.computeScroll();
        }
        settle(100);
    }

    @Test
    public void theDrawerShowsTheDriverAndTheUnreadCountAndReportsTheVersion() throws Exception {
        backend.addNotification(providerId, "Welcome", "", "Drive safely");
        backend.addNotification(providerId, "Documents", "", "Upload your licence");
        MainDrawerActivity drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        // With two unread notifications the title carries " (2)".
        String unread = app.getString(R.string.text_notifications) + " (2)";
        // Row 5 is the notifications entry; the wait ends once its title shows the count.
        waitFor(() -> row(drawer, 5) != null
                && unread.equals(((TextView) row(drawer, 5).findViewById(R.id.tvDrawerItemTitle)).getText().toString()));
        assertEquals("Sami Odeh", ((TextView) row(drawer, 0).findViewById(R.id.tvDrawerFirstName)).getText().toString());
        // pay cash is not offered to a driver of +962 with provider type 0
        assertEquals(View.GONE, scrolledTo(drawer, 7).getVisibility());
        // Waits until the server has stored this exact version string for the provider.
        waitFor(() -> "1000175".equals(backend.appVersion(providerId)));
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        // Provider type 1 makes pay cash show, so all ten entries are present, in the order of the
        // screens array.
        preferences.setProviderType(1);
        MainDrawerActivity drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        // Four seconds is more than the 3.5 s routing delay, so the routing's own screen has been
        // started before the loop below drains it.
        settle(4000);
        // Each call removes one started intent, so the loop empties the queue and the next intent
        // read comes from a tap.
        while (shadowOf(drawer).getNextStartedActivity() != null) {
            // the routing's own screen is passed over
        }
        Class<?>[] screens = {ProfileActivity.class, PurchaseActivity.class, SelectVehicleActivity.class,
                TripHistoryActivity.class, DocumentActivity.class, NotificationListActivity.class,
                EarningActivity.class, PayCashActivity.class, ContactUsActivity.class, SettingActivity.class};
        for (int position = 0; position < screens.length; position++) {
            tapEntry(drawer, position);
            Intent started = shadowOf(drawer).getNextStartedActivity();
            assertNotNull("entry " + position, started);
            assertEquals(screens[position].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void withEveryDocumentUploadedTheDriverLandsOnTheMap() throws Exception {
        backend.uploadRequiredDocuments(providerId);
        // The flag is set locally as well as on the server, so the routing goes to the map.
        preferences.setAllDocumentsUploaded(1);
        MainDrawerActivity drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        settle(3500);
        waitFor(() -> drawer.getSupportFragmentManager().findFragmentByTag("MapFragment") != null);
        // Landing on the map starts no other activity.
        assertNull(shadowOf(drawer).getNextStartedActivity());
    }

    @Test
    public void aScreenOpenedBeforeTheRoutingReplyLeavesTheMapToComeBackTo() throws Exception {
        backend.uploadRequiredDocuments(providerId);
        preferences.setAllDocumentsUploaded(1);
        ActivityController<MainDrawerActivity> controller = Robolectric.buildActivity(MainDrawerActivity.class).setup();
        MainDrawerActivity drawer = controller.get();
        // The profile is opened before the routing delay has passed.
        tapEntry(drawer, 0);
        assertEquals(ProfileActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
        // The state is saved before stopping, as the platform does when another screen covers the
        // drawer.
        controller.pause().saveInstanceState(new Bundle()).stop();

        // The routing fires while the activity is stopped and adds the map fragment, which must
        // still be there after the resume.
        settle(3500);
        waitFor(() -> drawer.getSupportFragmentManager().findFragmentByTag("MapFragment") != null);
        controller.restart().resume();

        assertNotNull(drawer.getSupportFragmentManager().findFragmentByTag("MapFragment"));
    }

    /** Issue 40: a driver who leaves before the routing's 3.5 s is sent nowhere afterwards. */
    @Test
    public void leavingBeforeTheRoutingOpensNoScreenAfterwards() {
        ActivityController<MainDrawerActivity> controller = Robolectric.buildActivity(MainDrawerActivity.class).setup();
        MainDrawerActivity drawer = controller.get();
        // Back and then the positive button confirm the exit, and the activity is destroyed before
        // the routing delay ends.
        drawer.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        controller.pause().stop().destroy();

        settle(3500);
        assertNull(shadowOf(drawer).getNextStartedActivity());
    }

    /** Issue 40: a rider's cancel is told once, by the drawer on screen, not by one destroyed before. */
    @Test
    public void aCancelIsToldOnlyByTheDrawerOnScreen() {
        // This drawer is destroyed before the second one is created; it must not show the cancel
        // message.
        MainDrawerActivity gone = Robolectric.buildActivity(MainDrawerActivity.class).setup().pause().stop().destroy().get();
        MainDrawerActivity drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        // what the push service sends on a push 205 (FcmMessagingServiceTest)
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("ACTION_CANCEL"));
        shadowOf(Looper.getMainLooper()).idle();

        List<Context> told = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof MainDrawerActivity)) owner = ((ContextWrapper) owner).getBaseContext();
            if (dialog instanceof MessageDialog && dialog.isShowing()) told.add(owner);
        }
        assertTrue(told.contains(drawer));
        assertFalse(told.contains(gone));
    }

    @Test
    public void withADocumentMissingTheDriverIsSentToTheDocuments() throws Exception {
        MainDrawerActivity drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        settle(3500);
        Intent started = shadowOf(drawer).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), started.getComponent().getClassName());
        // The default given is true, so the test passes only if the extra is set to false.
        assertFalse(started.getBooleanExtra("is_click_inside_drawer", true));
    }

    @Test
    public void logOutReturnsToTheWelcomeScreenAndARestartStaysThere() throws Exception {
        String token = preferences.getSessionToken();
        MainDrawerActivity drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        drawer.logoutProvider();
        assertLoggedOut(token);
    }

    /** Issue 40: a log-out that the service refuses or cannot take leaves no spinner, says why and keeps the session. */
    @Test
    public void aFailedLogOutSaysSoAndKeepsTheSession() throws Exception {
        MainDrawerActivity drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        waitFor(Waits::callsDone);
        // Requests under this prefix get 404, so the first log-out is refused.
        ApiClient.setBaseUrl(backend.url() + "gone/");   // answers 404
        drawer.logoutProvider();
        // Waits for the progress dialog to be dismissed after the refusal.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        ApiClient.setBaseUrl(backend.url());
        // Clearing the toasts makes the later check see a toast from the second failure only.
        ShadowToast.reset();
        // With the server stopped, the second log-out cannot connect at all.
        backend.stop();
        drawer.logoutProvider();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && ShadowToast.getTextOfLatestToast() != null);
        // Neither failure may clear the stored session token.
        assertNotNull(preferences.getSessionToken());
    }

    /** Issue 30: Log out in the settings opened from the drawer ends the session as the drawer's does. */
    @Test
    public void logOutInTheSettingsReturnsToTheWelcomeScreenAndARestartStaysThere() throws Exception {
        String token = preferences.getSessionToken();
        MainDrawerActivity drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        settle(4000);
        while (shadowOf(drawer).getNextStartedActivity() != null) {
            // the routing's own screen is passed over
        }
        // Position 9 is the settings entry, the last item in the screen order.
        tapEntry(drawer, 9);
        Intent settings = shadowOf(drawer).getNextStartedActivity();
        // The settings activity is built from the intent the drawer started, so it receives the
        // same extras.
        Robolectric.buildActivity(SettingActivity.class, settings).setup().get().findViewById(R.id.logout).performClick();
        assertLoggedOut(token);
    }

    /** The welcome screen opens, the stand-in refuses the old session token, and a restart stays there. */
    private void assertLoggedOut(String token) throws Exception {
        // The intent is peeked first and taken only when one is present, and the wait goes on
        // until the welcome screen is started.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
                && MainActivity.class.getName().equals(shadowOf(app).getNextStartedActivity().getComponent().getClassName()));
        assertNull(preferences.getSessionToken());
        // the old token no longer works
        JSONObject body = new JSONObject().put("provider_id", providerId).put("token", token);
        // A request made with the old token must come back with error code 451.
        assertEquals(451, ApiClient.getRetrofit().create(ApiService.class)
                .getTrips(ApiClient.toJsonBody(body)).execute().body().getErrorCode());

        // A fresh splash screen after log-out must route to MainActivity again.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeExiting() {
        MainDrawerActivity drawer = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        drawer.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back must open a YesNoDialog and leave the activity running; only the positive button
        // finishes it.
        assertTrue(dialog instanceof YesNoDialog && dialog.isShowing());
        assertFalse(drawer.isFinishing());
        dialog.findViewById(R.id.btnPositive).performClick();
        assertTrue(drawer.isFinishing());
    }
}
