/*
 * Exercises ResponseChecker, attached to a fresh Robolectric activity, on replies built with Gson
 * from JSON strings. It checks how a failed reply is told apart from a successful one, and how a
 * trip in a reply becomes the stored current trip. It also checks how a daily earning reply is
 * split into sections and analytics, the shared date and amount formats the checker exposes, and
 * how a geocoding reply becomes a map of address parts.
 */
package com.jalnoria.eber.driver.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.google.gson.Gson;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.models.datamodels.Analytic;
import com.jalnoria.eber.driver.models.datamodels.EarningData;
import com.jalnoria.eber.driver.models.responsemodels.EarningResponse;
import com.jalnoria.eber.driver.models.responsemodels.TripsResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // these rules need no AppContainer
public class ResponseCheckerTest {

    private final Gson gson = new Gson();
    private ResponseChecker checker;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        checker = ResponseChecker.getInstance();
        checker.attachActivity(activity);
        // Clearing preferences makes the stored trip id start out null, which the parseTrips test
        // relies on.
        PreferenceHelper.getInstance(activity).clearPreferences();
    }

    @Test
    public void aFailedReplyIsToldApartFromOneThatSucceeds() {
        TripsResponse refused = gson.fromJson("{\"success\":false,\"error_code\":451}", TripsResponse.class);
        TripsResponse accepted = gson.fromJson("{\"success\":true}", TripsResponse.class);

        // The Response form passes only for a 2xx reply that has a body.
        assertTrue(checker.isSuccessful(Response.success(accepted)));
        assertFalse(checker.isSuccessful(Response.<TripsResponse>error(500,
                ResponseBody.create(MediaType.parse("application/json"), "{}"))));
        // A 2xx reply with a null body still counts as a failure.
        assertFalse(checker.isSuccessful(Response.success((TripsResponse) null)));

        // The two-argument form judges the parsed body itself: success true passes, while success
        // false with an error code does not.
        assertTrue(checker.isSuccessful(accepted, true));
        assertFalse(checker.isSuccessful(refused, false));
    }

    @Test
    public void aTripInTheReplyBecomesTheCurrentTrip() {
        TripsResponse withTrip = gson.fromJson("{\"success\":true,\"trip\":{\"_id\":\"trip-7\"}}", TripsResponse.class);
        TripsResponse noTrip = gson.fromJson("{\"success\":true}", TripsResponse.class);

        // A reply without a trip returns false and stores nothing. A reply with a trip stores that
        // trip's _id as the trip id and returns true.
        assertFalse(checker.parseTrips(noTrip));
        assertNull(PreferenceHelper.getInstance(activity).getTripId());
        assertTrue(checker.parseTrips(withTrip));
        assertEquals("trip-7", PreferenceHelper.getInstance(activity).getTripId());
    }

    @Test
    public void earningsAreSplitIntoCashAndCard() {
        EarningResponse reply = gson.fromJson("{\"success\":true,\"currency\":\"$\","
                + "\"provider_day_earning\":{\"service_total\":12.5},"
                + "\"trips\":[{\"total\":10,\"payment_mode\":1},{\"total\":5.25,\"payment_mode\":0}]}",
                EarningResponse.class);
        ArrayList<ArrayList<EarningData>> sections = new ArrayList<>();
        ArrayList<Analytic> analytics = new ArrayList<>();

        // The earning reply is parsed into the lists passed in, filling sections and analytics in
        // place.
        checker.parseEarning(reply, sections, analytics, false);

        // Section 0 starts with the sum of the trip totals, 10 + 5.25 = 15.25, followed by the
        // day's service_total of 12.5. Section 1 lists each trip's own total in reply order. Each
        // amount is the currency followed by two decimals.
        assertEquals("$15.25", sections.get(0).get(0).getPrice());
        assertEquals("$12.50", sections.get(0).get(1).getPrice());
        assertEquals("$10.00", sections.get(1).get(0).getPrice());
        assertEquals("$5.25", sections.get(1).get(1).getPrice());
        assertEquals("2", analytics.get(0).getValue());
        assertEquals("1", analytics.get(1).getValue());
    }

    @Test
    public void serverTimesGroupByTheirDayAndHeadersReadBack() throws Exception {
        // TripHistoryActivity groups trips by parsing their server time with dateFormat.
        Date day = checker.dateFormat.parse("2024-05-01T22:15:30.000Z");
        // Since formatting gives back only the day, the pattern is date-only. DateFormat.parse
        // reads just the leading date and ignores the time and Z after it, so a late-evening UTC
        // time cannot shift to the next day.
        assertEquals("2024-05-01", checker.dateFormat.format(day));
        // A day header written with serverDateFormat is parsed back by the list adapter.
        assertEquals(day, checker.serverDateFormat.parse(checker.serverDateFormat.format(day)));
        // dayFormat gives only digits, which the screens pass to Integer.parseInt.
        assertEquals(1, Integer.parseInt(checker.dayFormat.format(day)));
        // amountFormat groups thousands with a comma and keeps two decimals, so 1234.5 becomes
        // 1,234.50.
        assertEquals("1,234.50", checker.amountFormat.format(1234.5));
    }

    @Test
    public void aGeocodeReplyGivesTheAddressParts() {
        String json = "{\"results\":[{\"formatted_address\":\"Main St, Amman, Jordan\","
                + "\"address_components\":["
                + "{\"long_name\":\"Amman\",\"types\":[\"locality\",\"political\"]},"
                + "{\"long_name\":\"Jordan\",\"types\":[\"country\",\"political\"]}],"
                + "\"geometry\":{\"location\":{\"lat\":31.95,\"lng\":35.91}}}],\"status\":\"OK\"}";

        // Each address component is keyed by its type, so locality and country appear, next to
        // formatted_address and the coordinates as strings.
        HashMap<String, String> parts = checker.parseGeocode(json);

        assertEquals("Amman", parts.get("locality"));
        assertEquals("Jordan", parts.get("country"));
        assertEquals("Main St, Amman, Jordan", parts.get("formatted_address"));
        assertEquals(31.95, Double.parseDouble(parts.get("lat")), 0);
        // A reply with no results gives null rather than an empty map.
        assertNull(checker.parseGeocode("{}"));
    }
}
