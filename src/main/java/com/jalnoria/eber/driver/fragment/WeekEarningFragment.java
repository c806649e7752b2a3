/*
 * Loads one week's earnings for the signed-in provider and shows the week total and three lists:
 * per-day earnings in sections, a two-column analytics grid, and the week's trips.
 * onActivityCreated creates the three backing lists, takes the current week from WeekDataProvider
 * and calls showWeek. Tapping the date text opens a WeekPickerDialog for the current year, and
 * picking a week calls showWeek again. showWeek writes the date range and sends only the first day
 * to the server. Each successful response clears and refills the three lists, the trips directly
 * and the others through the activity's responseChecker.parseEarning, then builds fresh adapters
 * over them.
 */
package com.jalnoria.eber.driver.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.components.c.WeekPickerDialog;
import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.helpers.ErrorLogger;
import com.jalnoria.eber.driver.helpers.WeekDataProvider;
import com.jalnoria.eber.driver.models.datamodels.Analytic;
import com.jalnoria.eber.driver.models.datamodels.EarningData;
import com.jalnoria.eber.driver.models.datamodels.TripsEarning;
import com.jalnoria.eber.driver.models.datamodels.WeekData;
import com.jalnoria.eber.driver.models.responsemodels.EarningResponse;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;
import com.jalnoria.eber.driver.ui.EarningActivity;
import com.jalnoria.eber.driver.ui.adapter.AnalyticsAdapter;
import com.jalnoria.eber.driver.ui.adapter.EarningsAdapter;
import com.jalnoria.eber.driver.ui.adapter.SectionedEarningsAdapter;
import com.queencar.driver.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one week's earnings, defaulting to the current week; tapping the dates picks another week
 * in the week picker and reloads.
 */
public class WeekEarningFragment extends Fragment implements View.OnClickListener {
  public TextView dateText;
  private TextView totalText;
  private RecyclerView orderEarningList;
  private RecyclerView analyticList;
  private RecyclerView ordersList;
  /**
   * Groups filled by parseEarning and handed to SectionedEarningsAdapter; the outer list is
   * cleared before each refill.
   */
  private ArrayList<ArrayList<EarningData>> weeklyEarnings;
  private ArrayList<Analytic> analyticsItems;
  private List<TripsEarning> tripsEarnings;
  private LinearLayout dataLayout;
  private EarningActivity earningActivity;
  /**
   * Kept in a field so the dialog's own callbacks can dismiss it. It is assigned before show(), so
   * it is set by the time either callback runs.
   */
  private WeekPickerDialog weekPickerDialog;

  private void setupAnalyticRecycler() {
    // Two columns, filled row by row as the grid scrolls vertically.
    analyticList.setLayoutManager(new GridLayoutManager(earningActivity, 2, GridLayoutManager.VERTICAL, false));
    analyticList.setAdapter(new AnalyticsAdapter(analyticsItems));
    // Nested scrolling is off, so the list hands scroll gestures to its parent instead of
    // scrolling on its own.
    analyticList.setNestedScrollingEnabled(false);
  }

  private void setupOrderEarningRecycler() {
    orderEarningList.setLayoutManager(new LinearLayoutManager(earningActivity));
    orderEarningList.setAdapter(new SectionedEarningsAdapter(weeklyEarnings));
    orderEarningList.setNestedScrollingEnabled(false);
  }

  private void setupTripsRecycler() {
    ordersList.setLayoutManager(new LinearLayoutManager(earningActivity));
    ordersList.addItemDecoration(new DividerItemDecoration(earningActivity, LinearLayoutManager.VERTICAL));
    ordersList.setAdapter(new EarningsAdapter(earningActivity, tripsEarnings));
    ordersList.setNestedScrollingEnabled(false);
  }

  private void showWeekPicker() {
    // The year is read at tap time, so the picker opens on the year of the moment it is shown.
    weekPickerDialog = new WeekPickerDialog(earningActivity, Calendar.getInstance().get(Calendar.YEAR)) {
      @Override
      public void onWeekSelected(WeekData week) {
        // Index 0 is the week's first day and index 1 its last, matching showWeek's start and end
        // order.
        showWeek(week.getListWeekDate().get(0), week.getListWeekDate().get(1));
        weekPickerDialog.dismiss();
      }

      @Override
      public void onClose() {
        weekPickerDialog.dismiss();
      }
    };
    weekPickerDialog.show();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_week_earning, container, false);
    dateText = view.findViewById(R.id.tvWeekDate);
    totalText = view.findViewById(R.id.tvWeekTotal);
    orderEarningList = view.findViewById(R.id.rcvWeekOrderEarning);
    analyticList = view.findViewById(R.id.rcvWeekAnalytic);
    ordersList = view.findViewById(R.id.rcvWeekOrders);
    dataLayout = view.findViewById(R.id.llWeekData);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Precondition: the host must be EarningActivity. Its responseChecker and preferenceHelper are
    // used for every load and format.
    earningActivity = (EarningActivity) getActivity();
    weeklyEarnings = new ArrayList<>();
    analyticsItems = new ArrayList<>();
    tripsEarnings = new ArrayList<>();
    // Same shape as the picker's list: index 0 is the start and index 1 the end.
    ArrayList<Date> currentWeek = new WeekDataProvider().getCurrentWeekBounds();
    showWeek(currentWeek.get(0), currentWeek.get(1));
    // Set after the first load has been sent, so the picker can only be opened once the lists
    // exist.
    dateText.setOnClickListener(this);
  }

  /**
   * Shows the week's first and last day and loads the earnings from its first day.
   */
  public void showWeek(Date start, Date end) {
    dateText.setText(earningActivity.responseChecker.dateFormat.format(start) + " - "
        + earningActivity.responseChecker.dateFormat.format(end));
    // Only the start day is sent, formatted with the same dateFormat as the label. The request's
    // date is exactly the label text before " - ", and the end date is display only.
    loadEarnings(earningActivity.responseChecker.dateFormat.format(start));
  }

  public void loadEarnings(String date) {
    AppUtils.showProgressDialog(earningActivity);
    JSONObject object = new JSONObject();
    try {
      // accumulate on a key not yet present behaves like put, so each key holds a single value.
      object.accumulate("provider_id", earningActivity.preferenceHelper.getProviderId());
      object.accumulate("token", earningActivity.preferenceHelper.getSessionToken());
      object.accumulate("date", date);

      ApiClient.getRetrofit().create(ApiService.class).getWeeklyEarnings(ApiClient.toJsonBody(object)).enqueue(new Callback<EarningResponse>() {
        @Override
        public void onResponse(Call<EarningResponse> call, Response<EarningResponse> response) {
          AppUtils.hideProgressDialog();
          // An HTTP error status or an empty body only hides the dialog. The new date text from
          // showWeek then stays above the previous week's lists and total.
          if (response.isSuccessful() && response.body() != null) {
            EarningResponse earningResponse = response.body();
            if (earningResponse.isSuccess()) {
              // Cleared before refilling so a reload replaces the previous week instead of
              // appending to it.
              weeklyEarnings.clear();
              analyticsItems.clear();
              tripsEarnings.clear();
              tripsEarnings.addAll(earningResponse.getTrips());
              earningActivity.responseChecker.parseEarning(earningResponse, weeklyEarnings, analyticsItems, true);
              // Each success builds new adapters over the same list objects, rather than notifying
              // the existing ones.
              setupOrderEarningRecycler();
              setupAnalyticRecycler();
              setupTripsRecycler();
              // The total is the currency text followed by the service total in responseChecker's
              // amountFormat.
              totalText.setText(earningResponse.getCurrency() + earningActivity.responseChecker.amountFormat.format(earningResponse.getProviderWeekEarning().getServiceTotal()));
              dataLayout.setVisibility(View.VISIBLE);
            } else {
              // The server's error code becomes text through AppUtils.showErrorToast, and the data
              // area is hidden so the previous week's figures are not shown under the new dates.
              AppUtils.showErrorToast(earningResponse.getErrorCode(), earningActivity);
              dataLayout.setVisibility(View.GONE);
            }
          }
        }

        @Override
        public void onFailure(Call<EarningResponse> call, Throwable throwable) {
          AppUtils.hideProgressDialog();
          // A network failure only hides the dialog and logs the error; there is no toast, and any
          // earlier data stays visible.
          ErrorLogger.log(EarningActivity.class.getSimpleName(), throwable);
        }
      });

    } catch (JSONException e) {
      ErrorLogger.log("WeekEarning", e);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tvWeekDate:
        showWeekPicker();
        break;
    }
  }
}
