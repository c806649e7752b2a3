/*
 * Drives a signed-in, approved, online driver through the trip screen against one local backend
 * server shared by every test in the class, checking what the screen shows against the trip state
 * the backend records. Each test starts from the map home and has the backend raise a trip request
 * near the driver. The request reaches the screen either through the map fragment's tick, called
 * directly, or through a push message fed to the messaging service. Steps that depend on network
 * answers go through waitFor, which idles the main looper until the screen or the backend reaches
 * the expected state. Setup and teardown switch the driver online and offline around each test, so
 * a request never lands on an earlier test's driver.
 */
package com.jalnoria.eber.driver.fragment;

import static com.jalnoria.eber.driver.QueenCarUpdateServiceTest.feed;
import static com.jalnoria.eber.driver.QueenCarUpdateServiceTest.fix;
import static com.jalnoria.eber.driver.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import backend.BackendServer;

import com.google.firebase.messaging.RemoteMessage;
import com.jalnoria.eber.driver.FcmMessagingService;
import com.jalnoria.eber.driver.FcmMessagingServiceTest;
import com.jalnoria.eber.driver.SignedInDriver;
import com.jalnoria.eber.driver.QueenCarUpdateService;
import com.jalnoria.eber.driver.components.c.CancelTripDialog;
import com.jalnoria.eber.driver.components.c.MessageDialog;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;
import com.jalnoria.eber.driver.ui.home.MapFragment;
import com.jalnoria.eber.driver.ui.main.MainDrawerActivity;
import com.queencar.driver.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Issue 13: a trip request reaches an online driver and runs through the trip screen. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.twilio.voice", shadows = FcmMessagingServiceTest.ShadowVoice.class)
public class DialogHostFragmentTest {
    /**
     * The driver's position, used for the backend, the saved preferences and the fed fixes. The
     * ending tests move 0.0315° north of it.
     */
    private static final double LAT = 31.9539, LNG = 35.9106;
    private static BackendServer backend;
    /**
     * Static, so it keeps counting across the class's tests and each test signs in a new account
     * with its own phone and plate.
     */
    private static int drivers;
    private final Application app = RuntimeEnvironment.getApplication();
    private String providerId, token;
    private MainDrawerActivity activity;
    private QueenCarUpdateService service;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the class and shared by its tests. Each test keeps apart by using its
        // own driver account.
        backend = BackendServer.start(0);
        // Set before any activity is built, so code reading maps.base.url gets the backend's maps
        // address.
        System.setProperty("maps.base.url", backend.mapsUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** An approved driver with an approved vehicle, online on the stand-in, on the map home. */
    @Before
    public void onlineDriver() throws Exception {
        // Must come before toggleState, which goes through the app's shared client and so needs
        // the backend's URL.
        ApiClient.setBaseUrl(backend.url());
        // The counter is bumped before use. The first test signs in phone "790000001" with plate
        // "12-3451", and the second gets "790000002" and "12-3452".
        providerId = SignedInDriver.signIn(backend, app, "79000000" + (++drivers));
        backend.addVehicle(providerId, "Corolla", "12-345" + drivers, "Toyota", "white", "2020", true);
        backend.uploadRequiredDocuments(providerId);
        backend.approveDriver(providerId);
        backend.setPosition(providerId, LAT, LNG);
        PreferenceHelper preferences = PreferenceHelper.getInstance(app);
        // The token read here is the one signIn stored. toggleState sends it with providerId, so
        // this step must follow the sign-in.
        token = preferences.getSessionToken();
        preferences.saveLatitude(LAT);
        preferences.saveLongitude(LNG);
        // Goes online through the app's own API before the activity exists, so the map opens with
        // the driver already active on the backend.
        assertTrue(toggleState(1));
        // Binding gives the trip screen the running location service, as on a device.
        service = Robolectric.buildService(QueenCarUpdateService.class).create().get();
        // Robolectric hands this binder to any bindService call for the update service's
        // component. It is registered before the activity is built below.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QueenCarUpdateService.class),
                service.onBind(null));
        activity = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        activity.showMapFragment();
    }

    /** Offline again, so the next test's request goes to its own driver. */
    @After
    public void offline() throws Exception {
        // The result is ignored, so a failed switch-off does not fail the test that just ran.
        toggleState(0);
    }

    private boolean toggleState(int active) throws Exception {
        JSONObject object = new JSONObject().put("provider_id", providerId).put("token", token).put("is_active", active);
        // execute() runs the request on the calling thread, so the success flag returned already
        // reflects the backend's answer.
        return ApiClient.getRetrofit().create(ApiService.class).toggleState(ApiClient.toJsonBody(object))
                .execute().body().isSuccess();
    }

    private Fragment shown(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private boolean visible(int id) {
        View view = activity.findViewById(id);
        // A missing id gives false instead of throwing. isShown is false when the view or any of
        // its ancestors is hidden.
        return view != null && view.isShown();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void push(String code) {
        Bundle data = new Bundle();
        data.putString("from", "000000000000");
        data.putString("message", code);
        // Each push goes to a freshly created service instance, so nothing is shared between
        // pushes within a test.
        Robolectric.buildService(FcmMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /** A rider asks through the stand-in; the map's poll (or the new-trip push) brings the request on screen. */
    private String requestShown(boolean byPush) throws Exception {
        // Fails early if the backend produced no request for this driver.
        String tripId = backend.askForTripNear(providerId);
        assertNotNull(tripId);
        // byPush chooses the delivery: a push message, or one run of the map's poll made by hand
        // instead of waiting for its timer.
        if (byPush) {
            push("201");
        } else {
            ((MapFragment) shown("MapFragment")).onTick();
        }
        // The wait covers the rider's name as well as the accept button, so the request's details
        // have loaded and not just the layout.
        waitFor(() -> visible(R.id.btnTripAccept)
                && ((TextView) activity.findViewById(R.id.tvTripUserName)).getText().length() > 0);
        return tripId;
    }

    private void accepted(String tripId) throws Exception {
        click(R.id.btnTripAccept);
        // The action button appears only after the accept round trip has finished, and by then the
        // backend has recorded status 1.
        waitFor(() -> visible(R.id.btnTripAction));
        assertEquals(1, backend.tripStatus(tripId));
    }

    @Test
    public void acceptedRequestRunsThroughArrivedStartedEndedToTheInvoice() throws Exception {
        String tripId = requestShown(false);
        assertTrue(((TextView) activity.findViewById(R.id.tvTripPickup)).getText().length() > 0);
        // Fare and pickup distance fill in separately from the name, so they are polled rather
        // than asserted at once. The distance text must begin with "0.5 km".
        waitFor(() -> ((TextView) activity.findViewById(R.id.tvTripFare)).getText().length() > 0
                && ((TextView) activity.findViewById(R.id.tvTripPickupDistance)).getText().toString().startsWith("0.5 km"));
        accepted(tripId);
        click(R.id.btnTripCall);
        // The call button opens a dialog, and its phone button is what starts the dialer.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPhone).performClick();
        // Other activities may have been started before the dialer, so the queue is read until an
        // ACTION_DIAL intent turns up. Its data must start with "tel:+962".
        Intent dial = shadowOf(activity).getNextStartedActivity();
        while (dial != null && !Intent.ACTION_DIAL.equals(dial.getAction())) dial = shadowOf(activity).getNextStartedActivity();
        assertTrue(dial.getData().toString().startsWith("tel:+962"));
        click(R.id.btnTripAction);
        // Each press of the action button moves the backend trip forward: to 4 here, to 6 after
        // the next press, and to 9 after the end press once the invoice is up.
        waitFor(() -> backend.tripStatus(tripId) == 4);
        // The label switching to the start text shows that the screen, and not only the backend,
        // has taken the new status.
        waitFor(() -> activity.getString(R.string.screens_trip_start)
                .contentEquals(((TextView) activity.findViewById(R.id.btnTripAction)).getText()));
        click(R.id.btnTripAction);
        waitFor(() -> activity.getString(R.string.screens_trip_end)
                .contentEquals(((TextView) activity.findViewById(R.id.btnTripAction)).getText()));
        assertEquals(6, backend.tripStatus(tripId));

        Location destination = new Location("test");
        destination.setLatitude(LAT + 0.0315);
        destination.setLongitude(LNG);
        // 0.0315° of latitude is about 3.5 km north of the start. Ending from this point succeeds,
        // while endingAwayFromTheDestinationIsRefused shows that ending from the start is refused.
        activity.currentLocation = destination;
        click(R.id.btnTripAction);
        waitFor(() -> shown("invoice_fragment") != null);
        assertEquals(9, backend.tripStatus(tripId));
    }

    @Test
    public void theStartedTripsPathReachesTheTripAndAfterTheFeedbackLocationsAreIdle() throws Exception {
        // Going online starts the service, which reports every 5 s once the phone lets it locate.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // The service is started by hand only after the location permissions are granted, so its
        // reporting runs with them in place.
        service.onStartCommand(null, 0, 1);
        String tripId = requestShown(false);
        accepted(tripId);
        click(R.id.btnTripAction);
        waitFor(() -> activity.getString(R.string.screens_trip_start)
                .contentEquals(((TextView) activity.findViewById(R.id.btnTripAction)).getText()));
        click(R.id.btnTripAction);
        waitFor(() -> activity.getString(R.string.screens_trip_end)
                .contentEquals(((TextView) activity.findViewById(R.id.btnTripAction)).getText()));
        // Feeds three fixes 0.001° apart, about 111 m each. Each fix is fed until the backend's
        // stored trip path holds a point within 1e-4° of its latitude, which shows that reports
        // made during the trip join the trip's path.
        for (int n = 1; n <= 3; n++) {
            double latitude = LAT + 0.001 * n;
            feed(service, fix(latitude, LNG, n), () -> backend.tripPath(tripId).stream().anyMatch(p -> Math.abs(p[0] - latitude) < 1e-4));
        }

        Location destination = new Location("test");
        destination.setLatitude(LAT + 0.0315);
        destination.setLongitude(LNG);
        activity.currentLocation = destination;
        click(R.id.btnTripAction);
        // Also waits for the pay button, because this test goes on to press it.
        waitFor(() -> shown("invoice_fragment") != null && visible(R.id.btnInvoicePay));
        click(R.id.btnInvoicePay);
        waitFor(() -> shown("FeedbackFragment") != null);
        ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(5);
        // The rating is set before Done is pressed. Without a rating, Done only shows a toast, as
        // InvoiceFragmentTest checks.
        click(R.id.btnFeedBackDone);
        waitFor(() -> shown("MapFragment") != null);
        // Back on the map, a new fix is fed until the backend's last location carries no trip id.
        // Null and empty are both accepted.
        feed(service, fix(LAT + 0.01, LNG, 10), () -> backend.lastLocationTripId(providerId) == null
                || backend.lastLocationTripId(providerId).isEmpty());
        // Stops the service so its periodic reporting does not run on into later tests.
        service.onDestroy();
    }

    @Test
    public void endingAwayFromTheDestinationIsRefused() throws Exception {
        String tripId = requestShown(false);
        accepted(tripId);
        click(R.id.btnTripAction);
        waitFor(() -> backend.tripStatus(tripId) == 4);
        waitFor(() -> activity.getString(R.string.screens_trip_start)
                .contentEquals(((TextView) activity.findViewById(R.id.btnTripAction)).getText()));
        click(R.id.btnTripAction);
        waitFor(() -> backend.tripStatus(tripId) == 6);
        waitFor(() -> activity.getString(R.string.screens_trip_end)
                .contentEquals(((TextView) activity.findViewById(R.id.btnTripAction)).getText()));
        click(R.id.btnTripAction);
        // The location is left at the start, so ending is refused. The only sign is the
        // error_code_426 toast: the backend keeps status 6 and the trip screen stays up with no
        // invoice.
        waitFor(() -> activity.getString(R.string.error_code_426).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(6, backend.tripStatus(tripId));
        assertTrue(shown("invoice_fragment") == null && visible(R.id.btnTripAction));
    }

    @Test
    public void rejectedRequestReturnsToTheMap() throws Exception {
        // The only test that uses the push path. The others bring the request on through the map's
        // poll.
        String tripId = requestShown(true);
        click(R.id.btnTripReject);
        waitFor(() -> shown("MapFragment") != null);
        // A rejected request leaves status -1 on the backend.
        assertEquals(-1, backend.tripStatus(tripId));
    }

    @Test
    public void requestNotAnsweredInTimeReturnsToTheMap() throws Exception {
        String tripId = requestShown(false);
        // Moves the backend clock 31 s forward. The trip fragment's tick is then run by hand, so
        // it sees the unanswered request at once, and the backend marks it -1 as it does after a
        // rejection.
        backend.advanceClock(31_000);
        ((DialogHostFragment) shown("trip_fragment")).onTick();
        waitFor(() -> shown("MapFragment") != null);
        assertEquals(-1, backend.tripStatus(tripId));
    }

    @Test
    public void cancelledWithAReasonReturnsToTheMap() throws Exception {
        String tripId = requestShown(false);
        accepted(tripId);
        click(R.id.btnTripCancel);
        // The dialog appears after a network answer, so the wait checks both its type and that it
        // is showing before the test reads from it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CancelTripDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This fresh account is expected to show 3 cancellations allowed.
        assertEquals("3", ((TextView) dialog.findViewById(R.id.tvAllowedCancellationsCount)).getText().toString());
        ((EditText) dialog.findViewById(R.id.etCancelReason)).setText("Rider not at the pickup");
        dialog.findViewById(R.id.btnIamSure).performClick();
        waitFor(() -> shown("MapFragment") != null);
        assertEquals(-1, backend.tripStatus(tripId));
        // The typed reason must reach the backend unchanged.
        assertEquals("Rider not at the pickup", backend.tripCancelReason(tripId));
    }

    @Test
    public void riderCancelShowsTheDialogAndTheMap() throws Exception {
        String tripId = requestShown(false);
        accepted(tripId);
        // The trip is cancelled on the backend first, so the push that follows reports a trip that
        // is already cancelled.
        backend.riderCancelTrip(tripId);
        push("205");
        // The map's own dialogs may come after it: the cancel dialog is looked for among those shown.
        waitFor(() -> shown("MapFragment") != null && ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d instanceof MessageDialog && d.isShowing() && activity.getString(R.string.text_trip_cancelled)
                        .contentEquals(((TextView) d.findViewById(R.id.tvDialogLabel)).getText())));
    }

    @Test
    public void riderChangedDestinationIsShown() throws Exception {
        String tripId = requestShown(false);
        accepted(tripId);
        TextView destination = activity.findViewById(R.id.tvTripDestination);
        // A String snapshot of the text, so the later wait compares against the value before the
        // change.
        String before = destination.getText().toString();
        backend.riderChangeDestination(tripId, 32.5556, 35.85);
        push("210");
        // Only a change and a non-empty result are checked, not the new text itself.
        waitFor(() -> !before.contentEquals(destination.getText()));
        assertFalse(destination.getText().toString().isEmpty());
    }
}
