package com.jalnoria.eber.driver.network;

import android.app.Activity;

import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.helpers.ErrorLogger;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.models.IDataResponse;
import com.jalnoria.eber.driver.models.datamodels.Analytic;
import com.jalnoria.eber.driver.models.datamodels.EarningData;
import com.jalnoria.eber.driver.models.datamodels.Trip;
import com.jalnoria.eber.driver.models.datamodels.TripsEarning;
import com.jalnoria.eber.driver.models.datamodels.User;
import com.jalnoria.eber.driver.models.responsemodels.AppKeyResponse;
import com.jalnoria.eber.driver.models.responsemodels.EarningResponse;
import com.jalnoria.eber.driver.models.responsemodels.TripsResponse;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.queencar.driver.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Response;

/**
 * The one checker of server replies and app settings, and the parser of what the screens need
 * out of a reply. It also holds the date and number formats every screen shares.
 * It works with the activity last attached (each screen attaches itself when created), which it
 * uses to show what went wrong.
 */
public class ResponseChecker {

    /** The server's date-time text, e.g. 2024-05-01T10:15:30.000Z. */
    private static final String SERVER_DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * Created on first use, with the device locale, and kept for the whole process.
     */
    private static ResponseChecker instance;

    /**
     * Held until the next attachActivity; nothing here clears it.
     */
    private Activity activity;

    // Dates as the server writes and expects them.
    public SimpleDateFormat dateFormat;
    /**
     * SimpleDateFormat and DecimalFormat keep state while formatting, so share these only within
     * one thread. init replaces the objects, and a caller still holding an old one keeps the old
     * language.
     */
    public SimpleDateFormat serverDateFormat;
    public SimpleDateFormat fileDateFormat;
    public SimpleDateFormat fileTimeFormat;
    // Dates as the driver reads them, in the app's language.
    public SimpleDateFormat dayFormat;
    public SimpleDateFormat monthYearFormat;
    public SimpleDateFormat timeFormat;
    public SimpleDateFormat displayDateFormat;
    // Amounts and distances, always with a dot and two decimals.
    public DecimalFormat decimalFormat;
    public DecimalFormat amountFormat;
    public DecimalFormat priceFormat;
    public DecimalFormat distanceFormat;

    private ResponseChecker() {
        createFormats(Locale.getDefault());
    }

    public static synchronized ResponseChecker getInstance() {
        if (instance == null) {
            instance = new ResponseChecker();
        }
        return instance;
    }

    /** Makes activity the one that shows what went wrong; it replaces the one before. */
    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    /** Attaches activity and builds the formats again in its language. */
    public void init(Activity activity) {
        attachActivity(activity);
        // Configuration.locale is the primary locale of the activity's resources. It can differ
        // from Locale.getDefault when the app sets its own language.
        createFormats(activity.getResources().getConfiguration().locale);
    }

    private void createFormats(Locale displayLocale) {
        // Server and file formats are fixed to Locale.US, so digits stay ASCII and names English
        // in any language. Only monthYearFormat, timeFormat and displayDateFormat follow
        // displayLocale.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        serverDateFormat = new SimpleDateFormat(SERVER_DATE_TIME, Locale.US);
        serverDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));   // the trailing Z: UTC
        fileDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        fileTimeFormat = new SimpleDateFormat("HHmmss", Locale.US);
        // Locale.US keeps the day number in ASCII digits, even in languages with their own digits.
        dayFormat = new SimpleDateFormat("d", Locale.US);
        monthYearFormat = new SimpleDateFormat("MMMM yyyy", displayLocale);
        timeFormat = new SimpleDateFormat("h:mm a", displayLocale);
        displayDateFormat = new SimpleDateFormat("dd MMM yyyy", displayLocale);
        // US symbols give a dot for decimals and a comma for grouping. 1234.5 formats as 1,234.50
        // in amountFormat and as 1234.50 in the others. Rounding is DecimalFormat's default
        // HALF_EVEN, so 0.125 gives 0.12.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
        decimalFormat = new DecimalFormat("0.00", symbols);
        amountFormat = new DecimalFormat("#,##0.00", symbols);
        priceFormat = new DecimalFormat("0.00", symbols);
        distanceFormat = new DecimalFormat("0.00", symbols);
    }

    // ------------------------------------------------------------------ replies

    /**
     * True when the server answered with HTTP success and a body. Any other reply is told to the
     * driver (the http_error_&lt;code&gt; text when the app has one) and gives false.
     */
    public boolean isSuccessful(Response<?> response) {
        // A null body counts as failure even on a 2xx code such as 204.
        if (response != null && response.isSuccessful() && response.body() != null) {
            return true;
        }
        // A null response gives false, with no log and no toast.
        if (response != null) {
            ErrorLogger.logMessage("ResponseChecker", "HTTP " + response.code() + " " + response.message());
            showHttpError(response.code());
        }
        return false;
    }

    /**
     * True when the reply body says it succeeded. A failed reply shows the text of its error code
     * when showToast is set.
     */
    public boolean isSuccessful(Object body, boolean showToast) {
        // Only IDataResponse bodies are judged by their success flag. Any other non-null body
        // passes, whatever it holds.
        if (body instanceof IDataResponse) {
            IDataResponse reply = (IDataResponse) body;
            if (reply.isSuccess()) {
                return true;
            }
            // With no attached activity no toast is shown, but the result is still false.
            if (showToast && activity != null) {
                AppUtils.showErrorToast(reply.getErrorCode(), activity);
            }
            return false;
        }
        return body != null;
    }

    private void showHttpError(int code) {
        if (activity == null) {
            return;
        }
        // Looks up a string resource named after the code, e.g. http_error_404. getIdentifier
        // returns 0 when there is none, and then nothing is shown.
        int id = activity.getResources().getIdentifier("http_error_" + code, "string",
                activity.getPackageName());
        if (id != 0) {
            AppUtils.showToast(activity.getString(id), activity);
        }
    }

    // ------------------------------------------------------------------ app settings

    /**
     * App settings the server refused are told to the driver (the text of their error code); the
     * service's contact details among them are stored.
     */
    public void check(AppKeyResponse settings) {
        // Contact details are stored only on success and with an attached activity. A refused
        // reply leaves the stored ones as they were.
        if (settings != null && isSuccessful(settings, true) && activity != null) {
            PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(activity);
            preferenceHelper.setAdminEmail(settings.getAdminEmail());
            preferenceHelper.setAdminPhone(settings.getAdminPhone());
            preferenceHelper.setWhatsappNumber(settings.getWhatsappNumber());
        }
    }

    // ------------------------------------------------------------------ parsing

    /**
     * True when the trips reply holds a trip for the driver (asked for or running); its id is
     * stored as the current trip, and the trip and its rider fill CurrentTrip for the trip,
     * invoice and feedback screens.
     */
    public boolean parseTrips(TripsResponse response) {
        // For a failed reply or a success without a trip, neither the preferences nor CurrentTrip
        // change.
        if (response == null || !response.isSuccess() || response.getTrip() == null) {
            return false;
        }
        Trip trip = response.getTrip();
        // Without an activity the preferences keep the old trip id, while CurrentTrip still takes
        // the new trip.
        if (activity != null) {
            PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(activity);
            preferenceHelper.setTripId(trip.getId());
            preferenceHelper.setIsTripAccepted(trip.getIsProviderAccepted());
            // The trip counts as active only once accepted (1). A trip offered but not yet
            // accepted has its id stored but stays inactive.
            preferenceHelper.setTripActive(trip.getIsProviderAccepted() == 1);
        }
        CurrentTrip currentTrip = CurrentTrip.getInstance();
        User user = response.getUser();
        // With no user in the reply, the rider fields are left as they were, not cleared.
        if (user != null) {
            currentTrip.setUserId(user.getId());
            currentTrip.setUserFirstName(user.getFirstName());
            currentTrip.setUserLastName(user.getLastName());
            currentTrip.setUserProfileImage(user.getPicture());
            currentTrip.setUserPhone(user.getPhone());
        }
        currentTrip.setSrcAddress(trip.getSourceAddress());
        currentTrip.setDestAddress(trip.getDestinationAddress());
        // Element 0 is taken as latitude and element 1 as longitude. A list with fewer than two
        // entries leaves the old point in place.
        if (trip.getSourceLocation() != null && trip.getSourceLocation().size() > 1) {
            currentTrip.setSrcLocation(trip.getSourceLocation().get(0), trip.getSourceLocation().get(1));
        }
        if (trip.getDestinationLocation() != null && trip.getDestinationLocation().size() > 1) {
            currentTrip.setDestLocation(trip.getDestinationLocation().get(0), trip.getDestinationLocation().get(1));
        }
        currentTrip.setServiceTypeId(trip.getServiceTypeId());
        currentTrip.setCurrency(trip.getCurrency());
        currentTrip.setUnit(trip.getUnit());
        currentTrip.setIsProviderAccepted(trip.getIsProviderAccepted());
        currentTrip.setIsProviderStatus(trip.getIsProviderStatus());
        return true;
    }

    /**
     * Fills the earning screen's lists from an earning reply: one section with the trips' total
     * and the driver's earning, one with the cash and card shares; analytics count the trips.
     * The first section is headed as the day's or, for isWeekly, the week's earnings.
     */
    public void parseEarning(EarningResponse response, ArrayList<ArrayList<EarningData>> sections,
                             ArrayList<Analytic> analytics, boolean isWeekly) {
        // An absent trips list counts as no trips: totals of 0.00 and counts of 0.
        List<TripsEarning> trips = response.getTrips() != null
                ? response.getTrips() : Collections.<TripsEarning>emptyList();
        double total = 0;
        double fees = 0;
        double cash = 0;
        double card = 0;
        int cashTrips = 0;
        for (TripsEarning trip : trips) {
            total += trip.getTotal();
            fees += trip.getProviderServiceFees();
            // Payment mode 1 counts as cash; every other mode, 0 included, counts as card.
            if (trip.getPaymentMode() == 1) {
                cash += trip.getTotal();
                cashTrips++;
            } else {
                card += trip.getTotal();
            }
        }
        // The server's day total wins; the summed provider service fees are used only when it is
        // absent.
        double earning = response.getProviderDayEarning() != null
                ? response.getProviderDayEarning().getServiceTotal() : fees;
        // Currency goes straight before the amount: "$" and 1234.5 show as $1,234.50.
        String currency = response.getCurrency() != null ? response.getCurrency() : "";

        // Needs an attached activity for its texts. sections and analytics are appended to, not
        // cleared, so pass empty lists for a fresh screen.
        String heading = activity.getString(isWeekly ? R.string.earning_title_week : R.string.earning_title_day);
        ArrayList<EarningData> totals = new ArrayList<>();
        totals.add(new EarningData(heading, activity.getString(R.string.earning_trip_total),
                currency + amountFormat.format(total)));
        totals.add(new EarningData(heading, activity.getString(R.string.earning_driver_earning),
                currency + amountFormat.format(earning)));
        sections.add(totals);

        String payments = activity.getString(R.string.earning_title_payments);
        ArrayList<EarningData> shares = new ArrayList<>();
        shares.add(new EarningData(payments, activity.getString(R.string.earning_cash),
                currency + amountFormat.format(cash)));
        shares.add(new EarningData(payments, activity.getString(R.string.earning_card),
                currency + amountFormat.format(card)));
        sections.add(shares);

        // Card trips are all trips minus cash trips, so the two always add up to the trip count.
        analytics.add(new Analytic(activity.getString(R.string.earning_trips), String.valueOf(trips.size())));
        analytics.add(new Analytic(activity.getString(R.string.earning_cash_trips), String.valueOf(cashTrips)));
        analytics.add(new Analytic(activity.getString(R.string.earning_card_trips),
                String.valueOf(trips.size() - cashTrips)));
    }

    /**
     * Reads a Google geocoding reply: country, administrative_area_level_1/2, locality,
     * formatted_address, lat and lng of the first result. Null when there is no result.
     */
    public HashMap<String, String> parseGeocode(String json) {
        // Invalid JSON, or a location whose lat or lng is missing or not a number, gives null
        // rather than a partial map.
        try {
            JSONObject reply = new JSONObject(json);
            JSONArray results = reply.optJSONArray("results");
            if (results == null || results.length() == 0) {
                return null;
            }
            JSONObject first = results.getJSONObject(0);
            HashMap<String, String> map = new HashMap<>();
            JSONArray components = first.optJSONArray("address_components");
            if (components != null) {
                for (int i = 0; i < components.length(); i++) {
                    JSONObject component = components.getJSONObject(i);
                    JSONArray types = component.optJSONArray("types");
                    if (types == null) {
                        continue;
                    }
                    for (int j = 0; j < types.length(); j++) {
                        String type = types.getString(j);
                        // Only the first component of each type is kept, and a later one of the
                        // same type does not overwrite it. A type no component has is absent from
                        // the map.
                        if (("country".equals(type) || "administrative_area_level_1".equals(type)
                                || "administrative_area_level_2".equals(type) || "locality".equals(type))
                                && !map.containsKey(type)) {
                            // optString gives "" when long_name is absent.
                            map.put(type, component.optString("long_name"));
                        }
                    }
                }
            }
            if (first.has("formatted_address")) {
                map.put("formatted_address", first.getString("formatted_address"));
            }
            JSONObject geometry = first.optJSONObject("geometry");
            JSONObject location = geometry != null ? geometry.optJSONObject("location") : null;
            if (location != null) {
                // Stored as text: 38.5 becomes "38.5".
                map.put("lat", String.valueOf(location.getDouble("lat")));
                map.put("lng", String.valueOf(location.getDouble("lng")));
            }
            return map;
        } catch (JSONException e) {
            ErrorLogger.logError("ResponseChecker", e);
            return null;
        }
    }
}
