/*
 * Fetches the ended trip's invoice using the stored trip id, provider id and session token. It
 * fills the total, distance, time and payment-mode views and copies the distance and time into the
 * activity's current trip. loadInvoice runs once when the activity is created, and again on each
 * local cash or card payment broadcast while the fragment is started; the receiver is registered
 * in onStart and removed in onStop. The pay button sends the same body to the payment endpoint
 * and, on success, opens the feedback screen. Both calls show the shared progress dialog first,
 * and ToastErrorCallback hides it and toasts the message on error.
 */
package com.jalnoria.eber.driver.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.helpers.ErrorLogger;
import com.jalnoria.eber.driver.models.datamodels.Trip;
import com.jalnoria.eber.driver.models.responsemodels.InvoiceResponse;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;
import com.queencar.driver.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ended trip's invoice: distance, time, payment way and total. The driver confirms the payment
 * (pay_payment) and goes on to the feedback screen; a cash or card push reloads the invoice.
 */
public class InvoiceFragment extends BaseFragment {
  private TextView totalText, distanceText, timeText, paymentModeText;

  /**
   * The receiver ignores which of the two actions arrived: either one reloads the whole invoice
   * from the server instead of changing the shown values.
   */
  private final BroadcastReceiver paymentReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      loadInvoice();
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_invoice, container, false);
    totalText = view.findViewById(R.id.tvInvoiceTotal);
    distanceText = view.findViewById(R.id.tvInvoiceDistanceValue);
    timeText = view.findViewById(R.id.tvInvoiceTimeValue);
    paymentModeText = view.findViewById(R.id.tvInvoicePaymentMode);
    // The fragment is the listener, and onClick acts only on this button's id.
    view.findViewById(R.id.btnInvoicePay).setOnClickListener(this);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    activity.setTickListener(null);
    activity.setToolbarTitle(getString(R.string.screens_invoice));
    // First load; every later load comes from paymentReceiver.
    loadInvoice();
  }

  @Override
  public void onStart() {
    super.onStart();
    IntentFilter filter = new IntentFilter();
    filter.addAction("eber.provider.PAYMENT_CASH");
    filter.addAction("eber.provider.PAYMENT_CARD");
    // LocalBroadcastManager delivers only to receivers registered when the broadcast is sent, so a
    // payment push that arrives while the fragment is stopped causes no reload.
    LocalBroadcastManager.getInstance(activity).registerReceiver(paymentReceiver, filter);
  }

  @Override
  public void onStop() {
    super.onStop();
    LocalBroadcastManager.getInstance(activity).unregisterReceiver(paymentReceiver);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnInvoicePay:
        payPayment();
        break;
    }
  }

  /**
   * Both endpoints take this body, rebuilt from preferences on each call, so a trip id stored
   * since the last call is the one sent.
   */
  private JSONObject tripObject() throws JSONException {
    JSONObject object = new JSONObject();
    object.put("trip_id", activity.preferenceHelper.getTripId());
    object.put("provider_id", activity.preferenceHelper.getProviderId());
    object.put("token", activity.preferenceHelper.getSessionToken());
    return object;
  }

  private void loadInvoice() {
    AppUtils.showProgressDialog(activity);
    try {
      ApiClient.getRetrofit().create(ApiService.class).getProviderInvoice(ApiClient.toJsonBody(tripObject()))
          .enqueue(new ToastErrorCallback<InvoiceResponse>(activity) {
            @Override
            public void onSuccess(InvoiceResponse data) {
              AppUtils.hideProgressDialog();
              // The response can arrive after the fragment has left its activity, and
              // showInvoice's getString would then fail. The dialog is hidden before this check,
              // so it closes either way.
              if (isAdded()) {
                showInvoice(data.getTrip());
              }
            }
          });
    } catch (JSONException e) {
      // The JSON error happens before anything is enqueued, so no callback will run; the dialog
      // has to be hidden here or it would stay up.
      AppUtils.hideProgressDialog();
      ErrorLogger.log(InvoiceFragment.class.getSimpleName(), e);
    }
  }

  private void showInvoice(Trip trip) {
    // The feedback screen after this one shows the trip's distance and time as invoiced.
    activity.currentTrip.setTotalDistance(trip.getTotalDistance());
    // The cast narrows the invoice time to int for the current trip, while timeText below shows
    // the uncast value.
    activity.currentTrip.setTotalTime((int) trip.getTotalTime());
    totalText.setText(trip.getCurrency() + activity.responseChecker.amountFormat.format(trip.getTotal()));
    distanceText.setText(activity.responseChecker.decimalFormat.format(trip.getTotalDistance()) + " "
        + AppUtils.getDistanceUnit(activity, activity.currentTrip.getUnit()));
    timeText.setText(trip.getTotalTime() + " " + getString(R.string.text_unit_mins));
    // Payment mode 1 shows cash; every other value shows card.
    paymentModeText.setText(trip.getPaymentMode() == 1 ? getString(R.string.text_cash)
        : getString(R.string.text_card));
  }

  private void payPayment() {
    AppUtils.showProgressDialog(activity);
    try {
      ApiClient.getRetrofit().create(ApiService.class).payPayment(ApiClient.toJsonBody(tripObject()))
          .enqueue(new ToastErrorCallback<IsSuccessResponse>(activity) {
            @Override
            public void onSuccess(IsSuccessResponse data) {
              AppUtils.hideProgressDialog();
              // The response data is not used; reaching onSuccess is enough to leave the invoice.
              activity.showFeedback();
            }
          });
    } catch (JSONException e) {
      AppUtils.hideProgressDialog();
      ErrorLogger.log(InvoiceFragment.class.getSimpleName(), e);
    }
  }
}
