/*
 * Collects the driver's rating and comment for the finished trip and shows its time, distance,
 * user name and user image from the current trip. Pressing Done with a nonzero rating first
 * submits the invoice for the stored trip id, and only when that succeeds sends the rating and
 * review. A successful rating clears the trip from memory and preferences, then returns to the map
 * fragment. The inherited activity field, set in onCreate, is used from onCreateView onward.
 */
package com.jalnoria.eber.driver.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.helpers.ErrorLogger;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;
import com.jalnoria.eber.driver.network.ResponseChecker;
import com.queencar.driver.R;

import retrofit2.Call;

import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackFragment extends BaseFragment {
  private MyFontTextView distanceText, timeText;
  private MyFontEdittextView commentInput;
  private ImageView userImage;
  private RatingBar ratingBar;
  private MyFontTextView userNameText;
  private MyFontButton doneButton;

  /**
   * Step one of the Done chain: posts trip id, token and provider id to submitInvoice and calls
   * sendFeedback only when both HTTP and body report success.
   */
  private void confirmInvoice() {
    AppUtils.showProgressDialog(activity);
    JSONObject object = new JSONObject();
    try {
      object.put("trip_id", activity.preferenceHelper.getTripId());
      object.put("token", activity.preferenceHelper.getSessionToken());
      object.put("provider_id", activity.preferenceHelper.getProviderId());
      ApiClient.getRetrofit().create(ApiService.class).submitInvoice(ApiClient.toJsonBody(object)).enqueue(new Callback<IsSuccessResponse>() {
        @Override
        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
          // Hidden before sendFeedback, which shows its own progress dialog.
          AppUtils.hideProgressDialog();
          // isSuccessful checks the HTTP response; the body's isSuccess flag is checked separately
          // below.
          if (ResponseChecker.getInstance().isSuccessful(response)) {
            if (response.body().isSuccess()) {
              sendFeedback();
            } else {
              AppUtils.showErrorToast(response.body().getErrorCode(), activity);
            }
          }
        }

        @Override
        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
          AppUtils.hideProgressDialog();
          ErrorLogger.log(InvoiceFragment.class.getSimpleName(), t);
        }
      });
    } catch (JSONException e) {
      // Hides the dialog shown above, since no callback will run to hide it.
      AppUtils.hideProgressDialog();
      ErrorLogger.log("invoice_fragment", e);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_feedback, container, false);
    // The toolbar title is set here and again in onActivityCreated.
    activity.setToolbarTitle(activity.getResources().getString(R.string.text_feed_back));
    distanceText = view.findViewById(R.id.tvTripDistance);
    timeText = view.findViewById(R.id.tvTripTime);
    userImage = view.findViewById(R.id.ivDriverImage);
    commentInput = view.findViewById(R.id.etComment);
    ratingBar = view.findViewById(R.id.ratingBar);
    userNameText = view.findViewById(R.id.tvDriverFullName);
    doneButton = view.findViewById(R.id.btnFeedBackDone);

    return view;
  }


  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Passes null to the activity's setTickListener, so this fragment registers no tick listener.
    activity.setTickListener(null);
    activity.setToolbarTitle(activity.getResources().getString(R.string.text_feed_back));
    // Time is shown in minutes; a trip time of 15 reads "15 " followed by the minutes unit text.
    timeText.setText(CurrentTrip.getInstance().getTime() + " " + getResources().getString(R.string.text_unit_mins));
    // Distance goes through distanceFormat, followed by the unit label AppUtils.getDistanceUnit
    // returns for the trip's unit.
    distanceText.setText(activity.responseChecker.distanceFormat.format(CurrentTrip.getInstance().getDistance()) +
      " " + AppUtils.getDistanceUnit(activity, CurrentTrip.getInstance().getUnit()));
    // Loads the user's profile image with the ellipse drawable as placeholder and as error image,
    // sized to 200 by 200.
    RequestBuilder<Drawable> requestBuilder = Glide.with(activity).load(activity.currentTrip.getUserProfileImage()).error(R.drawable.ellipse);
    requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
    requestBuilder.placeholder(R.drawable.ellipse).override(200, 200).dontAnimate().into(userImage);
    userNameText.setText(activity.currentTrip.getUserFirstName() + " " + activity.currentTrip.getUserLastName());
    doneButton.setOnClickListener(this);
  }

  /**
   * Step two of the Done chain: posts provider id, trip id, review text, token and the RatingBar's
   * float rating to giveRating.
   */
  public void sendFeedback() {
    JSONObject object = new JSONObject();
    AppUtils.showProgressDialog(activity);
    try {
      object.accumulate("provider_id", activity.preferenceHelper.getProviderId());
      object.accumulate("trip_id", activity.preferenceHelper.getTripId());
      object.accumulate("review", commentInput.getText().toString());
      object.accumulate("token", activity.preferenceHelper.getSessionToken());
      object.accumulate("rating", ratingBar.getRating());
      ApiClient.getRetrofit().create(ApiService.class).giveRating(ApiClient.toJsonBody(object)).enqueue(new Callback<IsSuccessResponse>() {
        @Override
        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
          if (ResponseChecker.getInstance().isSuccessful(response)) {
            if (response.body().isSuccess()) {
              // In-memory trip data is cleared, then the stored trip data, before the map fragment
              // is shown.
              activity.currentTrip.clearData();
              activity.preferenceHelper.clearTripData();
              activity.showMapFragment();
            } else {
              AppUtils.showErrorToast(response.body().getErrorCode(), activity);
            }
          }
          // Runs after either branch, so the dialog is hidden for every HTTP response.
          AppUtils.hideProgressDialog();
        }

        @Override
        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
          AppUtils.hideProgressDialog();
          // Unlike the invoice step, a network failure here also shows the error message as a
          // toast.
          AppUtils.showToast(t.getLocalizedMessage(), activity);
          ErrorLogger.log(FeedbackFragment.class.getSimpleName(), t);

        }
      });

    } catch (JSONException e) {
      ErrorLogger.log("FeedbackFragment", e);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnFeedBackDone:
        // A zero rating is refused with a toast; any nonzero rating starts the invoice-then-rating
        // chain.
        if (ratingBar.getRating() != 0) {
          confirmInvoice();
        } else {
          AppUtils.showToast(activity.getResources().getString(R.string.msg_give_ratting), activity);
        }

        break;
    }
  }

}
