/*
 * Checks the invoice and feedback screens for a trip that setup runs from request to completion
 * through the app's API, against a backend server started fresh for each test and stopped after
 * it. Setup signs in and approves a driver and goes online. It then accepts the trip the backend
 * raises, moves it through statuses 4 and 6, and completes it at a location 0.0315° north. Finally
 * it stores the trip id, opens the invoice and waits until the invoice total is filled. The tests
 * press Pay and Done and read the results back from the backend and from the app's trip calls. One
 * test stops the backend partway through to see how a failed rating call is handled.
 */
package com.jalnoria.eber.driver.fragment;

import static com.jalnoria.eber.driver.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import backend.BackendServer;

import com.google.firebase.messaging.RemoteMessage;
import com.jalnoria.eber.driver.FcmMessagingService;
import com.jalnoria.eber.driver.FcmMessagingServiceTest;
import com.jalnoria.eber.driver.SignedInDriver;
import com.jalnoria.eber.driver.Waits;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;
import com.jalnoria.eber.driver.ui.main.MainDrawerActivity;
import com.queencar.driver.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Issue 14: the ended trip's invoice, its payment, and rating the rider. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.twilio.voice", shadows = FcmMessagingServiceTest.ShadowVoice.class)
public class InvoiceFragmentTest {
    private static final double LAT = 31.9539, LNG = 35.9106;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * An instance field rather than a static one, so each test gets its own server and can reuse
     * the fixed phone "790000001".
     */
    private BackendServer backend;
    private ApiService api;
    private String providerId, token, tripId;
    private MainDrawerActivity activity;

    /** An online driver whose trip the stand-in ran from the request to its end; the invoice on screen. */
    @Before
    public void endedTrip() throws Exception {
        backend = BackendServer.start(0);
        ApiClient.setBaseUrl(backend.url());
        // One ApiService serves both setup and checks. It goes through the same base URL and
        // shared client as the app.
        api = ApiClient.getRetrofit().create(ApiService.class);
        providerId = SignedInDriver.signIn(backend, app, "790000001");
        backend.addVehicle(providerId, "Corolla", "12-3456", "Toyota", "white", "2020", true);
        backend.uploadRequiredDocuments(providerId);
        backend.approveDriver(providerId);
        backend.setPosition(providerId, LAT, LNG);
        PreferenceHelper preferences = PreferenceHelper.getInstance(app);
        token = preferences.getSessionToken();
        assertTrue(api.toggleState(body(trip().put("is_active", 1))).execute().body().isSuccess());
        tripId = backend.askForTripNear(providerId);
        assertTrue(api.respondToTrip(body(trip().put("is_provider_accepted", 1))).execute().body().isSuccess());
        assertTrue(api.setTripStatus(body(trip().put("is_provider_status", 4))).execute().body().isSuccess());
        assertTrue(api.setTripStatus(body(trip().put("is_provider_status", 6))).execute().body().isSuccess());
        // Completion is sent from 0.0315° north of the start, the same point
        // DialogHostFragmentTest ends from.
        assertTrue(api.completeTrip(body(trip().put("latitude", LAT + 0.0315).put("longitude", LNG))).execute().body().isSuccess());
        // The trip id is stored in preferences before the activity is built and the invoice is
        // shown.
        preferences.setTripId(tripId);
        activity = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        activity.showInvoice();
        // The total is filled in from a network answer, so a non-empty total marks the invoice as
        // loaded.
        waitFor(() -> text(R.id.tvInvoiceTotal).length() > 0);
    }

    @After
    public void stop() {
        backend.stop();
    }

    private okhttp3.RequestBody body(JSONObject object) {
        return ApiClient.toJsonBody(object);
    }

    private JSONObject trip() throws Exception {
        return new JSONObject().put("provider_id", providerId).put("token", token).put("trip_id", tripId);
    }

    private String text(int id) {
        View view = activity.findViewById(id);
        // A missing view reads as an empty string, so waits can poll before the screen exists.
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    private boolean shown(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    @Test
    public void paidAndRatedTripLeavesForTheMapWithItsRatingInHistory() throws Exception {
        // Only the end of the total text is compared, and it must match the backend's total in the
        // activity's amount format.
        assertTrue(text(R.id.tvInvoiceTotal).endsWith(activity.responseChecker.amountFormat.format(backend.tripTotal(tripId))));
        assertEquals(activity.getString(R.string.text_cash), text(R.id.tvInvoicePaymentMode));
        String distance = text(R.id.tvInvoiceDistanceValue);
        double wallet = backend.wallet(providerId);
        activity.findViewById(R.id.btnInvoicePay).performClick();
        waitFor(() -> shown("FeedbackFragment"));
        // Paying must lower the driver's wallet on the backend. The distance shown on the invoice
        // must also reappear on the feedback screen.
        assertTrue(backend.wallet(providerId) < wallet);
        assertEquals(distance, text(R.id.tvTripDistance));

        ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(4);
        activity.findViewById(R.id.btnFeedBackDone).performClick();
        waitFor(() -> shown("MapFragment"));
        assertEquals(4, backend.tripRating(tripId));
        // Once the rating is sent, the driver has no current trip.
        assertNull(api.getTrips(body(trip())).execute().body().getTrip());

        // The history detail screen loads once its map is ready, which never happens here: its call is made directly.
        assertEquals(1, api.getTripHistoryDetail(body(trip())).execute().body().getTrip().getIsUserRated());
    }

    @Test
    public void doneWithoutARatingSendsNothing() throws Exception {
        activity.findViewById(R.id.btnInvoicePay).performClick();
        waitFor(() -> shown("FeedbackFragment"));
        activity.findViewById(R.id.btnFeedBackDone).performClick();
        // Checked straight after the click with no wait, so the toast must be shown at once. No
        // rating reaches the backend, and the trip stays current.
        assertEquals(activity.getString(R.string.msg_give_ratting), ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.tripRating(tripId));
        assertNotNull(api.getTrips(body(trip())).execute().body().getTrip());
    }

    // Issue 42: the invoice is confirmed, then the stand-in is gone before the rating goes out.
    @Test
    public void aRatingThatCannotBeSentLeavesNoSpinnerAndSaysSo() throws Exception {
        activity.findViewById(R.id.btnInvoicePay).performClick();
        waitFor(() -> shown("FeedbackFragment"));
        ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(4);
        // The toast count is taken before Done, so exactly one new toast can be asserted
        // afterwards.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.btnFeedBackDone).performClick();
        while (!Waits.callsDone()) Thread.sleep(10);
        backend.stop();
        // Idling lets queued main-thread work run. The latest dialog afterwards is the one that
        // must close once the failure is handled.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog spinner = ShadowDialog.getLatestDialog();
        // The failing call must finish, and its callback must run on the main looper, before the
        // spinner and the toast are checked.
        waitFor(Waits::callsDone);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(spinner.isShowing());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // The app stays on the feedback screen after the failure.
        assertTrue(shown("FeedbackFragment"));
    }

    @Test
    public void cardPushReloadsTheInvoice() throws Exception {
        // The payment mode changes only on the backend. The screen shows card only after the push
        // makes it reload.
        backend.setPaymentMode(tripId, 0);
        Bundle data = new Bundle();
        data.putString("from", "000000000000");
        data.putString("message", "212");
        Robolectric.buildService(FcmMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        waitFor(() -> activity.getString(R.string.text_card).equals(text(R.id.tvInvoicePaymentMode)));
    }
}
