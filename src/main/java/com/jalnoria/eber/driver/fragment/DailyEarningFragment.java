/*
 * Shows one day's earnings for the provider: when the activity is created it requests today's
 * data, and picking a date in the dialog requests that date instead. loadEarnings posts provider
 * id, session token and the formatted date; on success it refills the three shared lists, lets the
 * activity's responseChecker split the response into sections and analytics, rebuilds the three
 * RecyclerViews and shows the day's total. onCreateView must have bound the views and
 * onActivityCreated must have set earningActivity before loadEarnings or displayDate run, since
 * both use them.
 */
package com.jalnoria.eber.driver.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.helpers.ErrorLogger;
import com.jalnoria.eber.driver.models.datamodels.Analytic;
import com.jalnoria.eber.driver.models.datamodels.EarningData;
import com.jalnoria.eber.driver.models.datamodels.TripsEarning;
import com.jalnoria.eber.driver.models.responsemodels.EarningResponse;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;
import com.jalnoria.eber.driver.ui.EarningActivity;
import com.jalnoria.eber.driver.ui.adapter.AnalyticsAdapter;
import com.jalnoria.eber.driver.ui.adapter.EarningsAdapter;
import com.jalnoria.eber.driver.ui.adapter.SectionedEarningsAdapter;
import com.queencar.driver.R;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Callback;
import retrofit2.Response;

public class DailyEarningFragment extends Fragment implements View.OnClickListener {
  public MyFontTextView dateText;
  private TextView totalText;
  private RecyclerView orderEarningList;
  private RecyclerView analyticList;
  private RecyclerView ordersList;
  /**
   * One inner list per section, filled by parseEarning and shown by SectionedEarningsAdapter.
   */
  private ArrayList<ArrayList<EarningData>> dailyEarnings;
  private ArrayList<Analytic> analyticsItems;
  private List<TripsEarning> tripsEarnings;
  private LinearLayout dataLayout;
  private Calendar calendar;
  private DatePickerDialog.OnDateSetListener dateSetListener;
  private EarningActivity earningActivity;
  /**
   * Hold today's date and seed the date picker; a picked date never updates them, because
   * onDateSet's parameters shadow these names, so the picker reopens on today. month is
   * zero-based, as Calendar.MONTH and DatePickerDialog both expect.
   */
  private int day, month, year;

  private void setupAnalyticRecycler() {
    // Two-column vertical grid for the analytic tiles.
    analyticList.setLayoutManager(new GridLayoutManager(earningActivity, 2, GridLayoutManager.VERTICAL, false));
    analyticList.setAdapter(new AnalyticsAdapter(analyticsItems));
    analyticList.setNestedScrollingEnabled(false);
  }

  private void setupOrderEarningRecycler() {
    orderEarningList.setLayoutManager(new LinearLayoutManager(earningActivity));
    // Each successful load builds new adapters over the same list objects, which were just cleared
    // and refilled.
    orderEarningList.setAdapter(new SectionedEarningsAdapter(dailyEarnings));
    orderEarningList.setNestedScrollingEnabled(false);
  }


  private void setupTripsRecycler() {
    ordersList.setLayoutManager(new LinearLayoutManager(earningActivity));
    ordersList.addItemDecoration(new DividerItemDecoration(earningActivity, LinearLayoutManager.VERTICAL));
    ordersList.setAdapter(new EarningsAdapter(earningActivity, tripsEarnings));
    ordersList.setNestedScrollingEnabled(false);

  }

  private void showDatePicker() {
    DatePickerDialog datePickerDialog = new DatePickerDialog(earningActivity, dateSetListener, year, month, day);

    // Capping the picker at the current moment keeps future dates from being chosen.
    datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
    datePickerDialog.show();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_day_earning, container, false);
    dateText = view.findViewById(R.id.tvTripDate);
    totalText = view.findViewById(R.id.tvTripTotal);
    orderEarningList = view.findViewById(R.id.rcvOrderEarning);
    analyticList = view.findViewById(R.id.rcvProviderAnalytic);
    ordersList = view.findViewById(R.id.rcvOrders);
    dataLayout = view.findViewById(R.id.llData);
    return view;
  }

  public void displayDate(Date currentDate) {
    // The day of month is formatted alone with dayFormat, parsed to an int for AppUtils.formatDay,
    // and the month-year text is appended; Integer.valueOf throws NumberFormatException if
    // dayFormat yields non-digits.
    dateText.setText(AppUtils.formatDay(Integer.valueOf(earningActivity.responseChecker.dayFormat.format(currentDate))) + earningActivity.responseChecker.monthYearFormat.format(currentDate));
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Must be set before loadEarnings below, which reads preferenceHelper and responseChecker from
    // it.
    earningActivity = (EarningActivity) getActivity();
    calendar = Calendar.getInstance();
    day = calendar.get(Calendar.DAY_OF_MONTH);
    month = calendar.get(Calendar.MONTH);
    year = calendar.get(Calendar.YEAR);
    dailyEarnings = new ArrayList<>();
    analyticsItems = new ArrayList<>();
    tripsEarnings = new ArrayList<>();
    // The first load uses the current date in the activity's dateFormat.
    loadEarnings(earningActivity.responseChecker.dateFormat.format(new Date()));
    displayDate(new Date());
    dateText.setOnClickListener(this);
    // Created after the first load, but the dialog only opens from a click, so the listener exists
    // by the time showDatePicker uses it.
    dateSetListener = new DatePickerDialog.OnDateSetListener() {
      @Override
      public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // clear() zeroes every field, so after set the shared calendar holds midnight of the
        // chosen day with no leftover time from earlier.
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        displayDate(calendar.getTime());
        loadEarnings(earningActivity.responseChecker.dateFormat.format(calendar.getTime()));
      }
    };
  }

  public void loadEarnings(String date) {
    AppUtils.showProgressDialog(earningActivity);
    JSONObject object = new JSONObject();
    try {
      // On a fresh JSONObject accumulate behaves like put, since each key is added once.
      object.accumulate("provider_id", earningActivity.preferenceHelper.getProviderId());
      object.accumulate("token", earningActivity.preferenceHelper.getSessionToken());
      object.accumulate("date", date);

      ApiClient.getRetrofit().create(ApiService.class).getDailyEarnings(ApiClient.toJsonBody(object)).enqueue(new Callback<EarningResponse>() {
        @Override
        public void onResponse(Call<EarningResponse> call, Response<EarningResponse> response) {
          // The dialog is hidden for every HTTP response before any check, so it never stays up
          // after a reply.
          AppUtils.hideProgressDialog();
          // A failed HTTP response shows its error, where the app has a text for it.
          if (earningActivity.responseChecker.isSuccessful(response)) {
            EarningResponse earningResponse = response.body();
            // The HTTP call can succeed while the body's own success flag is false, which takes
            // the else branch.
            if (earningResponse.isSuccess()) {
              // Clearing first makes a newly chosen date replace the old lists instead of adding
              // to them.
              dailyEarnings.clear();
              analyticsItems.clear();
              tripsEarnings.clear();
              tripsEarnings.addAll(earningResponse.getTrips());
              // Fills dailyEarnings and analyticsItems from the response; the last argument is
              // false here.
              earningActivity.responseChecker.parseEarning(earningResponse, dailyEarnings, analyticsItems, false);
              setupOrderEarningRecycler();
              setupAnalyticRecycler();
              setupTripsRecycler();

              // Currency text is prefixed to the amount, so currency "$" with a service total of
              // 12.5 gives "$" followed by amountFormat's text for 12.5.
              totalText.setText(earningResponse.getCurrency() + earningActivity.responseChecker.amountFormat.format(earningResponse.getProviderDayEarning().getServiceTotal()));
              dataLayout.setVisibility(View.VISIBLE);
            } else {
              AppUtils.showErrorToast(earningResponse.getErrorCode(), earningActivity);
              // Only the layout is hidden; the lists keep the previous date's entries.
              dataLayout.setVisibility(View.GONE);

            }
          }
        }

        @Override
        public void onFailure(Call<EarningResponse> call, Throwable throwable) {
          // A network failure is only logged, and dataLayout keeps whatever visibility it had.
          AppUtils.hideProgressDialog();
          ErrorLogger.log(EarningActivity.class.getSimpleName(), throwable);
        }
      });

    } catch (JSONException e) {
      ErrorLogger.log("DailyEarning", e);
    }
  }

  @Override
  public void onClick(View v) {
    // Only the date text is handled; any other clicked view does nothing.
    switch (v.getId()) {
      case R.id.tvTripDate:
        showDatePicker();
        break;

    }
  }
}
