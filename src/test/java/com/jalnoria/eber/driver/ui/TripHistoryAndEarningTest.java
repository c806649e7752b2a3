/*
 * Drives the trip history, trip detail and earning screens against a fresh local BackendServer.
 * Before each test a signed-in, approved, active driver with a vehicle and a position is set up,
 * and the app's preferences hold that driver's id and token. finishTrips moves the backend clock
 * back, runs each trip through the driver's calls from acceptance to submitted invoice by direct
 * HTTP, and then moves the clock forward again, so trips land on chosen past days. The tests then
 * wait on RecyclerView adapters, row types, sums and dialogs. rows, money, total and pickDate
 * produce the expected values, and spinnerGoes and nothing cover the failure and map cases.
 */
package com.jalnoria.eber.driver.ui;

import static com.jalnoria.eber.driver.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.jalnoria.eber.driver.LocalNetwork;
import com.jalnoria.eber.driver.Waits;
import com.jalnoria.eber.driver.fragment.WeekEarningFragment;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ResponseChecker;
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

import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Issue 18: trip history (by day, pages, date range, detail, rating) and daily and weekly earnings. */
@RunWith(RobolectricTestRunner.class)
public class TripHistoryAndEarningTest {
    /**
     * Milliseconds in one day, used to move the backend clock by whole days.
     */
    private static final long DAY = 86_400_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private String providerId, token;

    @Before
    public void start() throws Exception {
        LocalNetwork.only();
        backend = BackendServer.start(0);
        ApiClient.setBaseUrl(backend.url());
        providerId = backend.addAccount("+962", "790000001", "secret1", "Sami", "Odeh");
        backend.approveDriver(providerId);
        backend.addVehicle(providerId, "Corolla", "12-34567", "Toyota", "white", "2020", true);
        backend.setPosition(providerId, 31.9539, 35.9106);
        // The token from signing in is stored together with the provider id, so screens built
        // later send the same identity that call sends.
        token = backend.signIn(providerId);
        PreferenceHelper.getInstance(app).setProviderId(providerId);
        PreferenceHelper.getInstance(app).setSessionToken(token);
        // The driver is made active through the same call path the app uses; since call asserts
        // success, setup fails at once if this is refused.
        call("togglestate", "is_active", 1);
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** A call of the driver's as the app sends it; it must succeed. */
    private void call(String path, Object... namesAndValues) throws Exception {
        // Every body carries provider_id and token. The varargs are read as name and value pairs,
        // so an odd count throws ArrayIndexOutOfBoundsException at the last name, and a name that
        // is not a String throws ClassCastException.
        JSONObject body = new JSONObject().put("provider_id", providerId).put("token", token);
        for (int i = 0; i < namesAndValues.length; i += 2) body.put((String) namesAndValues[i], namesAndValues[i + 1]);
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        // Writing a request body makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream throws on an HTTP error status, so such replies fail the test
        // before the check. The check looks for the success flag as raw JSON text with no space
        // after the colon.
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(path + ": " + reply, reply.contains("\"success\":true"));
    }

    /** Runs count trips from request to submitted invoice, daysAgo days back; their ids. */
    private List<String> finishTrips(int daysAgo, int count) throws Exception {
        List<String> ids = new ArrayList<>();
        // The clock moves back before the trips and forward by the same amount afterwards; for
        // example, daysAgo 2 stamps the trips two days back and leaves the clock where it was for
        // later calls.
        backend.advanceClock(-daysAgo * DAY);
        for (int i = 0; i < count; i++) {
            String id = backend.askForTripNear(providerId);
            // The calls follow a trip's order: accept, status 4, status 6, complete, pay, submit
            // invoice; each one must succeed before the next is sent.
            call("respondstrip", "trip_id", id, "is_provider_accepted", 1);
            call("settripstatus", "trip_id", id, "is_provider_status", 4);
            call("settripstatus", "trip_id", id, "is_provider_status", 6);
            call("completetrip", "trip_id", id);
            call("pay_payment", "trip_id", id);
            call("provider_submit_invoice", "trip_id", id);
            ids.add(id);
        }
        backend.advanceClock(daysAgo * DAY);
        return ids;
    }

    private static Calendar daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        // Counts back whole calendar days from now, so month and year roll over as needed.
        c.add(Calendar.DATE, -days);
        return c;
    }

    /** Picks the day in the date picker that the click opened. */
    private static void pickDate(View opener, Calendar day) {
        opener.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, which is what DatePickerDialog.updateDate takes, so the
        // fields pass through unchanged.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the positive button queued on the main thread before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String money(double amount) {
        // Built from the same prefix and shared amount format the screens use, so comparisons are
        // exact text matches.
        return "JD" + ResponseChecker.getInstance().amountFormat.format(amount);
    }

    private double total(List<String> trips) {
        double sum = 0;
        for (String id : trips) sum += backend.tripTotal(id);
        return sum;
    }

    /** The view types of the history rows: 1 a day's header, 0 a trip. */
    private static String rows(RecyclerView list) {
        StringBuilder s = new StringBuilder();
        // One digit per adapter position; for example, a header, ten trips, another header and one
        // trip read 1000000000010.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) s.append(list.getAdapter().getItemViewType(i));
        return s.toString();
    }

    @Test
    public void historyListsTripsByDayAndLoadsTheNextPage() throws Exception {
        // One trip two days ago and ten yesterday: the first load shows yesterday's header and ten
        // trips, 11 rows, so the older trip has to come from the next page.
        finishTrips(2, 1);
        finishTrips(1, 10);
        TripHistoryActivity activity = Robolectric.buildActivity(TripHistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.history_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("10000000000", rows(list));

        // Scrolling to the last row is what loads the next page, which adds a second header and
        // the older trip.
        list.scrollToPosition(10);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertEquals("1000000000010", rows(list));
        list.scrollToPosition(0);
        // The list is scrolled back so row 0 is bound and its separator can be read; the newest
        // day here is yesterday, labelled with the yesterday text.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(activity.getString(R.string.text_yesterday),
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvDateSeparator)).getText().toString());
    }

    @Test
    public void aDateRangeKeepsOnlyTheTripsOfItsDays() throws Exception {
        // Trips three days ago, yesterday and today give three headers and three trips, 6 rows.
        finishTrips(3, 1);
        finishTrips(1, 1);
        finishTrips(0, 1);
        TripHistoryActivity activity = Robolectric.buildActivity(TripHistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.history_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 6);

        // The range from two days ago to yesterday holds only yesterday's trip, leaving one header
        // and one trip.
        pickDate(activity.findViewById(R.id.rlFromDate), daysAgo(2));
        pickDate(activity.findViewById(R.id.rlToDate), daysAgo(1));
        activity.findViewById(R.id.ivSearchHistory).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("10", rows(list));
    }

    // Issue 42: cleared, the range gives back every trip loaded and the next page loads; a row
    // tapped after the list changed and before it is laid out again opens nothing.
    @Test
    public void clearingTheDateRangeShowsAllTripsAgainAndPagesOn() throws Exception {
        finishTrips(3, 1);
        finishTrips(1, 10);
        TripHistoryActivity activity = Robolectric.buildActivity(TripHistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.history_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 11);

        // The range covers only the day of the older trip, which is not in the loaded first page.
        // The count is asserted at once without waiting, so the filter runs on the rows already
        // loaded and leaves none.
        pickDate(activity.findViewById(R.id.rlFromDate), daysAgo(3));
        pickDate(activity.findViewById(R.id.rlToDate), daysAgo(3));
        activity.findViewById(R.id.ivSearchHistory).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        // A second click on the same icon clears the range, and all 11 loaded rows are back at
        // once.
        activity.findViewById(R.id.ivSearchHistory).performClick();
        assertEquals(11, list.getAdapter().getItemCount());
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        // The row view is taken before notifyDataSetChanged and clicked before the list is laid
        // out again, so its holder has no current position and no detail screen may open.
        View row = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llHistory);
        list.getAdapter().notifyDataSetChanged();
        row.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Paging must still work after the range was cleared.
        list.scrollToPosition(10);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertEquals("1000000000010", rows(list));
    }

    /** Waits for the app's calls to end and their replies to be taken: the spinner shown for them is gone. */
    private static void spinnerGoes() throws InterruptedException {
        Dialog spinner = ShadowDialog.getLatestDialog();
        waitFor(Waits::callsDone);
        // Idling after the calls end lets reply callbacks posted to the main thread run; only
        // after that can the spinner have been dismissed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(spinner.isShowing());
    }

    /** A map whose every call does nothing: the one the detail screen gets once the map is ready. */
    private static Object nothing(Class<?> type) {
        // Each proxy method returns a default: null for void and object types, a primitive's zero
        // read from a fresh one-element array, and another such proxy for interface return types,
        // so chained calls also do nothing.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            return r.isPrimitive() ? (r == void.class ? null : Array.get(Array.newInstance(r, 1), 0))
                    : r.isInterface() ? nothing(r) : null;
        });
    }

    @Test
    public void aTripDetailShowsItsFiguresAndRatesTheRider() throws Exception {
        String tripId = finishTrips(1, 1).get(0);
        TripHistoryActivity history = Robolectric.buildActivity(TripHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.history_recycler_view);
        // Position 1 is the trip row; position 0 is its day's header.
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llHistory).performClick();
        Intent intent = shadowOf(history).getNextStartedActivity();
        assertEquals(tripId, intent.getStringExtra("trip_id"));

        TripHistoryDetailActivity detail = Robolectric.buildActivity(TripHistoryDetailActivity.class, intent).setup().get();
        // Both static entry points are handed do-nothing proxies before onMapReady gets a
        // GoogleMap built on another one, so the screen's map calls run without effect.
        BitmapDescriptorFactory.zza((zze) nothing(zze.class));
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) nothing(ICameraUpdateFactoryDelegate.class));
        detail.onMapReady(new GoogleMap((IGoogleMapDelegate) nothing(IGoogleMapDelegate.class)));
        TextView cost = detail.findViewById(R.id.tvHistoryDetailCost);
        waitFor(() -> cost.getText().length() > 0);
        // The cost uses the decimal format rather than the amount format that money uses, so that
        // helper is not used here.
        assertEquals("JD" + ResponseChecker.getInstance().decimalFormat.format(backend.tripTotal(tripId)), cost.getText().toString());
        assertEquals(detail.getString(R.string.text_yesterday),
                ((TextView) detail.findViewById(R.id.tvHistoryDetailDate)).getText().toString());

        View rate = detail.findViewById(R.id.llHistoryRate);
        rate.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.feedbackDialogRatingBar)).setRating(4);
        dialog.findViewById(R.id.btnDialogSubmitFeedback).performClick();
        // The rate view is hidden once the rating is taken; only then is the backend's stored
        // rating checked.
        waitFor(() -> rate.getVisibility() == View.GONE);
        assertEquals(4, backend.tripRating(tripId));
    }

    // Issue 42: with the stand-in gone, each screen's call fails and leaves no spinner over it;
    // the trip detail and its rating say that they failed.
    @Test
    public void aCallThatCannotReachTheServerLeavesNoSpinner() throws Exception {
        String tripId = finishTrips(1, 1).get(0);
        // The earning screen's first load must end and its orders adapter must exist before the
        // server stops, so that only the later date pick meets the stopped server.
        EarningActivity earning = Robolectric.buildActivity(EarningActivity.class).setup().get();
        View day = earning.dayFragment.getView();
        waitFor(() -> Waits.callsDone() && ((RecyclerView) day.findViewById(R.id.rcvOrders)).getAdapter() != null);
        backend.stop();
        pickDate(day.findViewById(R.id.tvTripDate), daysAgo(1));
        spinnerGoes();

        // History loads as soon as it is created, so building it is enough to start a failing
        // call.
        Robolectric.buildActivity(TripHistoryActivity.class).setup();
        spinnerGoes();

        Intent intent = new Intent(app, TripHistoryDetailActivity.class).putExtra("trip_id", tripId);
        TripHistoryDetailActivity detail = Robolectric.buildActivity(TripHistoryDetailActivity.class, intent).setup().get();
        BitmapDescriptorFactory.zza((zze) nothing(zze.class));
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) nothing(ICameraUpdateFactoryDelegate.class));
        // The toast count is taken before the detail loads: the failed load must add one toast and
        // the failed rating a second.
        int toasts = ShadowToast.shownToastCount();
        detail.onMapReady(new GoogleMap((IGoogleMapDelegate) nothing(IGoogleMapDelegate.class)));
        spinnerGoes();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        detail.findViewById(R.id.llHistoryRate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.feedbackDialogRatingBar)).setRating(4);
        dialog.findViewById(R.id.btnDialogSubmitFeedback).performClick();
        spinnerGoes();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        // The feedback dialog stays open after a failed submit.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void theDailyTabSumsTheDaysTripsAndADayWithoutTripsShowsNone() throws Exception {
        // Two trips today and one yesterday: the day tab opens on today and must list exactly 2.
        List<String> today = finishTrips(0, 2);
        finishTrips(1, 1);
        EarningActivity activity = Robolectric.buildActivity(EarningActivity.class).setup().get();
        View day = activity.dayFragment.getView();
        RecyclerView orders = day.findViewById(R.id.rcvOrders);
        RecyclerView sums = day.findViewById(R.id.rcvOrderEarning);
        waitFor(() -> orders.getAdapter() != null && sums.getChildCount() > 1);
        assertEquals(2, orders.getAdapter().getItemCount());
        // The price is read from the second child of the sums list, the one the wait above made
        // sure exists.
        assertEquals(money(total(today)), ((TextView) sums.getChildAt(1).findViewById(R.id.tvPrice)).getText().toString());

        pickDate(day.findViewById(R.id.tvTripDate), daysAgo(2));
        waitFor(() -> orders.getAdapter().getItemCount() == 0);
        // With no trips, the total shows zero in the same format.
        assertEquals(money(0), ((TextView) day.findViewById(R.id.tvTripTotal)).getText().toString());
    }

    // A tall screen, on which the week's trips start above its bottom edge: in a plain ScrollView
    // their list gets only the space left there (issue 33).
    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    public void theWeeklyTabSumsTheWeekAndTheWeekPickedInThePicker() throws Exception {
        // Eight trips this week and two trips seven days back, which always falls in the previous
        // week.
        List<String> thisWeek = finishTrips(0, 8);
        List<String> lastWeek = finishTrips(7, 2);
        EarningActivity activity = Robolectric.buildActivity(EarningActivity.class).setup().get();
        // Switching to page 1 brings up the week fragment, which is then picked out of the
        // fragment manager by its type.
        activity.earningPager.setCurrentItem(1);
        View week = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f instanceof WeekEarningFragment) week = f.getView();
        RecyclerView orders = week.findViewById(R.id.rcvWeekOrders);
        RecyclerView sums = week.findViewById(R.id.rcvWeekOrderEarning);
        waitFor(() -> orders.getAdapter() != null && sums.getChildCount() > 1);
        assertEquals(8, orders.getAdapter().getItemCount());
        // each trip has its row, not only those that fit on the screen below the sums
        waitFor(() -> !orders.isLayoutRequested());
        // The wait above makes the child count final before it is compared.
        assertEquals(8, orders.getChildCount());
        assertEquals(money(total(thisWeek)), ((TextView) sums.getChildAt(1).findViewById(R.id.tvPrice)).getText().toString());

        // The week of seven days ago, found in the picker by its first day (in last year's list in early January).
        Calendar start = daysAgo(7);
        // Moves back to that week's Sunday; for example, a Wednesday (4) moves by 1 - 4 = -3 days.
        start.add(Calendar.DATE, Calendar.SUNDAY - start.get(Calendar.DAY_OF_WEEK));
        // Formatted with the app's date format so it matches the start-date text of the picker
        // rows.
        String first = ResponseChecker.getInstance().dateFormat.format(start.getTime());
        week.findViewById(R.id.tvWeekDate).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        if (start.get(Calendar.YEAR) < Calendar.getInstance().get(Calendar.YEAR)) picker.findViewById(R.id.ivPreviousYear).performClick();
        RecyclerView weeks = picker.findViewById(R.id.rcvDialogWeeks);
        waitFor(() -> weeks.getChildCount() > 1);
        // Only rows that are laid out are searched; the matching row is clicked to select it, and
        // then the positive button applies the choice.
        for (int i = 0; i < weeks.getChildCount(); i++) {
            View row = weeks.getChildAt(i);
            if (first.equals(((TextView) row.findViewById(R.id.tvWeekStartDate)).getText().toString())) row.performClick();
        }
        picker.findViewById(R.id.btnPositive).performClick();
        // The tab reloads for the chosen week, showing its two trips and their sum.
        waitFor(() -> orders.getAdapter().getItemCount() == 2);
        assertEquals(money(total(lastWeek)), ((TextView) sums.getChildAt(1).findViewById(R.id.tvPrice)).getText().toString());
    }
}
