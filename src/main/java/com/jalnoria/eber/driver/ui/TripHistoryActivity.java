/*
 * Lists the driver's past trips, loaded from the server page by page and grouped under date
 * headers, with an optional from/to date filter. Each page is added to allTrips, which
 * groupTripsByDate sorts newest first and turns into groupedTrips, a flat list where a header item
 * comes before each date's trips, and headerPositions records where the headers sit. The adapter
 * is built from that grouped list and its header positions; after regrouping, notifyDataSetChanged
 * refreshes the adapter, and its load-more callback asks for the next page while pages remain. A
 * search builds a new adapter from a filtered copy with paging off, and the clear button regroups
 * all trips and turns paging back on.
 */
package com.jalnoria.eber.driver.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.AppBaseActivity;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.components.MyTitleFontTextView;
import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.helpers.ErrorLogger;
import com.jalnoria.eber.driver.models.datamodels.TripHistory;
import com.jalnoria.eber.driver.models.responsemodels.TripHistoryResponse;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;
import com.jalnoria.eber.driver.ui.adapter.TripHistoryAdapter;
import com.queencar.driver.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TripHistoryActivity extends AppBaseActivity {
    private TripHistoryAdapter tripAdapter;
    private MyFontTextView fromDateText, toDateText;
    private RelativeLayout fromDateLayout, toDateLayout;
    private ImageView searchButton;
    /**
     * Both listeners write into the shared calendar field, which showFromDatePicker later reads.
     */
    private DatePickerDialog.OnDateSetListener fromDateListener, toDateListener;
    /**
     * Today's date, captured once in onCreate, used as the starting date of both pickers.
     */
    private int todayYear, todayMonth, todayDay;
    /**
     * Set only by the picker listeners; they decide which limits each picker gets.
     */
    private boolean fromDateSelected, toDateSelected;
    /**
     * Start of the picked from-date in the default time zone, used as the minimum of the to-date
     * picker.
     */
    private long minDateMillis;
    /**
     * Holds the most recently picked date from either picker; after a to-date pick it is the
     * maximum that showFromDatePicker allows.
     */
    private Calendar calendar;
    /**
     * Built as year-month-day without zero padding; the picker's month is zero-based, so month
     * index 2 is written as 3.
     */
    private String selectedDateText;
    /**
     * Page count from the latest successful response; it starts at 1 so the first load-more check
     * works before any reply.
     */
    private int totalPages = 1;
    private int currentPage = 1;
    private ArrayList<TripHistory> allTrips, groupedTrips;
    private MyTitleFontTextView noItemText;
    private RecyclerView recyclerView;
    /**
     * Positions of header items in groupedTrips; a TreeSet keeps them ascending and unique.
     */
    private TreeSet<Integer> headerPositions;
    /**
     * Distinct parsed dates in the sorted order of allTrips, one for each header.
     */
    private ArrayList<Date> uniqueDates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history);
        setupFullScreenToolbar();
        setToolbarTitle(getResources().getString(R.string.text_trip_history));

        noItemText = findViewById(R.id.tvNoItemHistory);
        fromDateLayout = findViewById(R.id.rlFromDate);
        toDateLayout = findViewById(R.id.rlToDate);
        fromDateLayout.setOnClickListener(this);
        toDateLayout.setOnClickListener(this);
        searchButton = findViewById(R.id.ivSearchHistory);
        searchButton.setOnClickListener(this);
        fromDateText = findViewById(R.id.tvFromDate);
        toDateText = findViewById(R.id.tvToDate);
        recyclerView = findViewById(R.id.history_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        allTrips = new ArrayList<TripHistory>();
        groupedTrips = new ArrayList<TripHistory>();
        headerPositions = new TreeSet<>();
        uniqueDates = new ArrayList<Date>();
        calendar = Calendar.getInstance();
        todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        todayMonth = calendar.get(Calendar.MONTH);
        todayYear = calendar.get(Calendar.YEAR);
        fromDateListener = new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                selectedDateText = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                calendar.clear();
                calendar.set(year, monthOfYear, dayOfMonth);
                fromDateText.setText(selectedDateText);
                minDateMillis = calendar.getTimeInMillis();
                fromDateSelected = true;
                showSearchButton();
            }
        };
        toDateListener = new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                selectedDateText = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                calendar.clear();
                calendar.set(year, monthOfYear, dayOfMonth);
                toDateText.setText(selectedDateText);
                toDateSelected = true;
                showSearchButton();
            }
        };

        // Grouping the still-empty list hides the list view and shows the no-item text until the
        // first page arrives.
        tripAdapter = new TripHistoryAdapter(this, groupTripsByDate(allTrips), headerPositions);
        recyclerView.setAdapter(tripAdapter);
        fetchTripHistory(1);
        tripAdapter.setListener(new TripHistoryAdapter.LoadMoreListener() {
            @Override
            public void loadMore() {
                // currentPage grows on each call even past totalPages, so only the check below
                // stops requests; with totalPages 3 the calls load pages 2 and 3 and then load
                // nothing.
                currentPage++;
                if (currentPage <= totalPages) {
                    fetchTripHistory(currentPage);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        setConnectivityListener(this);
        setProviderStatusListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays a slide transition for going back.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivSearchHistory:
                // A label that still shows the placeholder means that date was not picked; the
                // toast says whether one or both are missing.
                if (TextUtils.equals(fromDateText.getText().toString(), getResources().getString(R.string.text_select_date)) || TextUtils.equals(toDateText.getText().toString(), getResources().getString(R.string.text_select_date))) {
                    int res;
                    if ((TextUtils.equals(fromDateText.getText().toString(), getResources().getString(R.string.text_select_date))) && (TextUtils.equals(toDateText.getText().toString(), getResources().getString(R.string.text_select_date)))) {
                        res = R.string.msg_plz_select_valid_date;
                    } else if (TextUtils.equals(fromDateText.getText().toString(), getResources().getString(R.string.text_select_date))) {
                        res = R.string.msg_plz_select_from_date;
                    } else {
                        res = R.string.msg_plz_select_to_date;
                    }
                    AppUtils.showToast(getResources().getString(res), this);
                } else {
                    // The label texts are parsed with responseChecker.dateFormat, and the new
                    // adapter's load-more listener does nothing, so scrolling filtered results
                    // fetches no pages.
                    tripAdapter = new TripHistoryAdapter(this, groupTripsByDate(filterTripsByDate(allTrips, fromDateText.getText().toString(), toDateText.getText().toString())), headerPositions);
                    recyclerView.setAdapter(tripAdapter);
                    tripAdapter.setListener(new TripHistoryAdapter.LoadMoreListener() {
                        @Override
                        public void loadMore() {

                        }
                    });
                    // After a search the button becomes a clear button; clearDateFilter and
                    // showSearchButton turn it back into a search button.
                    searchButton.setImageResource(R.drawable.new_ic_clear_circle);
                    searchButton.setOnClickListener(view1 -> clearDateFilter(view1));
                }
                break;
            case R.id.rlFromDate:
                showFromDatePicker();
                break;
            case R.id.rlToDate:
                showToDatePicker();
                break;
        }

    }

    /**
     * Requests one page for the stored provider id and token and shows the progress dialog until a
     * response or failure arrives. A successful page is added to allTrips, everything is regrouped
     * and totalPages is updated; a reply whose success flag is false hides the list.
     */
    private void fetchTripHistory(int page) {
        JSONObject jsonObject = new JSONObject();
        AppUtils.showCustomProgressDialog(this);
        try {
            jsonObject.put("provider_id", preferenceHelper.getProviderId());
            jsonObject.put("token", preferenceHelper.getSessionToken());
            jsonObject.put("page", page);
            ApiClient.getRetrofit().create(ApiService.class).getTripHistory(ApiClient.toJsonBody(jsonObject)).enqueue(new Callback<TripHistoryResponse>() {
                @Override
                public void onResponse(Call<TripHistoryResponse> call, Response<TripHistoryResponse> response) {
                    AppUtils.hideCustomProgressDialog();
                    if (responseChecker.isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            // The page joins the trips loaded so far, and all of them are grouped
                            // again into the list the adapter shows.
                            allTrips.addAll(response.body().getData().getTrips());
                            groupTripsByDate(allTrips);
                            tripAdapter.notifyDataSetChanged();
                            totalPages = response.body().getData().getPages();
                        } else {
                            setTripListVisible(false);
                        }
                    }
                }

                @Override
                public void onFailure(Call<TripHistoryResponse> call, Throwable t) {
                    AppUtils.hideCustomProgressDialog();
                    ErrorLogger.handleException(TripHistoryActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            ErrorLogger.handleException("TripHistoryActivity", e);
        }
    }

    /**
     * Sorts the given list in place, newest first, then for each distinct parsed date adds a
     * header item, a TripHistory carrying only that date formatted with serverDateFormat, followed
     * by every trip that parses to the same date. E.g. sorted trips dated A, A, B give [header A,
     * trip, trip, header B, trip] and headerPositions {0, 3}.
     */
    private List<TripHistory> groupTripsByDate(List<TripHistory> allTrips) {
        // groupedTrips is the list the adapter shows; it and headerPositions are built anew on
        // each call.
        groupedTrips.clear();
        headerPositions.clear();
        uniqueDates.clear();
        try {
            SimpleDateFormat simpleDateFormat = responseChecker.dateFormat;
            Calendar dayCalendar = Calendar.getInstance();
            Collections.sort(allTrips, new Comparator<TripHistory>() {
                @Override
                public int compare(TripHistory tripHistory, TripHistory t1) {
                    return compareDates(tripHistory.getUserCreateTime(), t1.getUserCreateTime());
                }
            });
            Set<Date> seenDates = new HashSet<Date>();
            for (int i = 0; i < allTrips.size(); i++) {
                // HashSet.add returns false for a repeat, so uniqueDates keeps each parsed date
                // once, in first-seen sorted order.
                if (seenDates.add(simpleDateFormat.parse(allTrips.get(i).getUserCreateTime()))) {
                    uniqueDates.add(simpleDateFormat.parse(allTrips.get(i).getUserCreateTime()));
                }
            }
            for (int j = 0; j < uniqueDates.size(); j++) {
                dayCalendar.setTime(uniqueDates.get(j));
                TripHistory tripHistory = new TripHistory();
                tripHistory.setUserCreateTime(responseChecker.serverDateFormat.format(uniqueDates.get(j)));
                groupedTrips.add(tripHistory);
                headerPositions.add(groupedTrips.size() - 1);
                // Every trip is scanned again for each date, so the work grows with the number of
                // dates times the number of trips.
                for (int k = 0; k < allTrips.size(); k++) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(simpleDateFormat.parse(allTrips.get(k).getUserCreateTime()));
                    if (dayCalendar.getTime().compareTo(cal.getTime()) == 0) {
                        groupedTrips.add(allTrips.get(k));
                    }
                }
            }
        } catch (ParseException e) {
            // A parse error ends the grouping at that point, and whatever was built so far is
            // still shown.
            ErrorLogger.handleException(TripHistoryActivity.class.getSimpleName(), e);
        }
        // An empty result shows the no-item text in place of the list.
        setTripListVisible(!groupedTrips.isEmpty());
        return groupedTrips;
    }

    /**
     * Keeps trips whose date lies between start and end, both bounds included. Each trip time is
     * parsed with serverDateFormat, then formatted and parsed back with dateFormat so that only
     * what that format keeps is compared; with both bounds on the same date, every trip on that
     * date passes. On a parse error the trips matched so far are returned.
     */
    private ArrayList<TripHistory> filterTripsByDate(ArrayList<TripHistory> allTrips, String startDate, String endDate) {
        ArrayList<TripHistory> filteredTrips = new ArrayList<>();
        try {
            SimpleDateFormat simpleDateFormat = responseChecker.dateFormat;
            Date start = simpleDateFormat.parse(startDate);
            Date end = simpleDateFormat.parse(endDate);
            for (int i = 0; i < allTrips.size(); i++) {
                Date date = responseChecker.serverDateFormat.parse(allTrips.get(i).getUserCreateTime());
                Date parsedDateField = responseChecker.dateFormat.parse(responseChecker.dateFormat.format(date));
                if (parsedDateField.compareTo(start) >= 0 && parsedDateField.compareTo(end) <= 0) {
                    filteredTrips.add(allTrips.get(i));
                }
            }
        } catch (ParseException e) {
            ErrorLogger.handleException("TripHistoryActivity", e);
        }
        return filteredTrips;
    }

    /**
     * The two strings are parsed in swapped order, so later times sort first; an unparsable time
     * is logged and the pair compares as equal.
     */
    private int compareDates(String dateStr1, String dateStr2) {
        try {
            SimpleDateFormat simpleDateFormat = responseChecker.serverDateFormat;
            Date date1 = simpleDateFormat.parse(dateStr2);
            Date date2 = simpleDateFormat.parse(dateStr1);
            return date1.compareTo(date2);
        } catch (ParseException e) {
            ErrorLogger.handleException(TripHistoryActivity.class.getSimpleName(), e);
        }
        return 0;
    }

    /**
     * Puts the date labels back to their placeholder, shows all trips loaded so far again with
     * paging on, and restores the search button; the from-date state is left as it is.
     */
    private void clearDateFilter(View view) {
        fromDateText.setText(getResources().getString(R.string.text_select_date));
        toDateText.setText(getResources().getString(R.string.text_select_date));
        groupTripsByDate(allTrips);
        tripAdapter.notifyDataSetChanged();
        tripAdapter.setListener(new TripHistoryAdapter.LoadMoreListener() {
            @Override
            public void loadMore() {
                currentPage++;
                if (currentPage <= totalPages) {
                    fetchTripHistory(currentPage);
                }
            }
        });
        showSearchButton();
        // With toDateSelected false the from-date picker again allows any date up to today.
        toDateSelected = false;
    }

    /**
     * Exactly one of the list and the no-item text is visible after each call.
     */
    private void setTripListVisible(boolean visible) {
        if (visible) {
            noItemText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            noItemText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the picker for the start date.
     */

    private void showFromDatePicker() {
        DatePickerDialog dialog = new DatePickerDialog(this, R.style.DialogTheme, fromDateListener, todayYear, todayMonth, todayDay);
        // After a to-date pick, calendar holds that date, so the from-date cannot be later than
        // it; otherwise the limit is the current moment.
        if (toDateSelected) {
            dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        } else {
            dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        }
        dialog.show();
    }

    /**
     * The to-date can never be after today, and after a from-date pick it can be no earlier than
     * that date.
     */
    private void showToDatePicker() {
        DatePickerDialog dialog = new DatePickerDialog(this, R.style.DialogTheme, toDateListener, todayYear, todayMonth, todayDay);
        if (fromDateSelected) {
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            dialog.getDatePicker().setMinDate(minDateMillis);
        } else {
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        dialog.show();
    }

    /**
     * Restores the search icon and sends clicks back to onClick, replacing the clear handler set
     * after a search; each date pick calls this too.
     */
    private void showSearchButton() {
        searchButton.setImageResource(R.drawable.new_ic_search);
        searchButton.setOnClickListener(this);
    }

}
