/*
 * Shows the details of one past trip on a map screen and lets the driver rate the client and open
 * an invoice for it. onCreate reads the trip id, currency and distance unit from the intent
 * extras, binds the views and asks the map view for its map. onMapReady configures the map and
 * only then starts the trip-detail request, so the map is ready before any marker or route is
 * drawn. A successful reply fills the summary, the client row, the route polyline and the markers,
 * and stores the trip and its service type for the invoice dialog. The rate row opens a feedback
 * dialog whose submit button calls sendRating.
 */
package com.jalnoria.eber.driver.ui;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.jalnoria.eber.driver.AppBaseActivity;
import com.jalnoria.eber.driver.components.CustomEventMapView;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.components.SliderPanel.FixedIndexCoordinator;
import com.jalnoria.eber.driver.components.SliderPanel.Slider;
import com.jalnoria.eber.driver.fragment.FeedbackFragment;
import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.helpers.ErrorLogger;
import com.jalnoria.eber.driver.helpers.MapHelper;
import com.jalnoria.eber.driver.models.datamodels.CityType;
import com.jalnoria.eber.driver.models.datamodels.Trip;
import com.jalnoria.eber.driver.models.datamodels.User;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.models.responsemodels.TripHistoryDetailResponse;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;
import com.jalnoria.eber.driver.network.ResponseChecker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.queencar.driver.R;

import java.text.ParseException;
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
 * Serves as its own OnMapReadyCallback and, through the setOnClickListener(this) calls, as the
 * click listener for both the rate row and the feedback submit button.
 */
public class TripHistoryDetailActivity extends AppBaseActivity implements OnMapReadyCallback {
    /**
     * Label appended after every distance, taken from the "unit" extra through
     * AppUtils.getDistanceUnit; it stays null when the intent carries no extras.
     */
    private String distanceUnit;
    private LinearLayout rateLayout;
    private CustomEventMapView mapView;
    private GoogleMap googleMap;
    /**
     * Reused list of the pick-up and drop points that frames the camera; it is cleared before each
     * fill.
     */
    private ArrayList<LatLng> routePoints;
    /**
     * Both markers are created on first use, and later calls only move them.
     */
    private Marker pickUpMarker;
    private Marker dropMarker;
    /**
     * Route line rebuilt by initRouteOptions inside showTrip and then filled by
     * showRouteLocations, so showTrip has to run first.
     */
    private PolylineOptions routeOptions;
    /**
     * Set only after a successful fetch; showInvoiceDialog fills in values only when both this and
     * trip are non-null.
     */
    private CityType cityType;
    private Trip trip;
    private View invoiceButton;
    /**
     * Most recently built feedback dialog; sendRating's callback dismisses it.
     */
    private Dialog feedbackDialog;
    private MyFontTextView dialogClientNameView;
    private RatingBar ratingBar;
    private MyFontEdittextView commentField;
    private MyFontButton submitButton;
    private MyFontTextView sourceView, destinationView, tripTimeView, distanceView, costView,
            dateView;
    private MyFontTextView createTimeView;
    private MyFontTextView clientNameView;
    private MyFontTextView tripNumberView;
    private ImageView clientPhotoView;
    private String tripId;
    /**
     * Prefix for money strings, read from the extras and replaced by the trip's own currency once
     * the invoice dialog opens.
     */
    private String currency;

    /**
     * Called only from onMapReady, so googleMap is already set here; starting the fetch from this
     * method means the reply always has a map to draw on.
     */
    private void initMap() {
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Returning true consumes the click, so the map neither opens an info window nor moves the
        // camera to the tapped marker.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            boolean consumeMarkerClick = true;
            @Override
            public boolean onMarkerClick(Marker marker) { return consumeMarkerClick; }
        });
        // Each time the camera settles, onMapIdle is called with false.
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                onMapIdle(false);
            }
        });
        
        fetchTripDetail(tripId);
    }


    /**
     * Shows the client as first name, a space and last name, then loads the photo with Glide using
     * a cross-fade, resized to 200 by 200, with the ellipse drawable shown while loading and on
     * error.
     */
    private void showUser(User user) {
        clientNameView.setText(user.getFirstName() + " " + user.getLastName());

        // The image address is built by appending the user's picture path to a fixed storage base.
        RequestBuilder<Drawable> builder = Glide.with(this).load("https://storage.example/public/" + user.getPicture());
        builder.transition(DrawableTransitionOptions.withCrossFade());
        builder.override(200, 200).placeholder(R.drawable.ellipse).error(R.drawable.ellipse).into(clientPhotoView);
    }


    /**
     * Fills the summary views from the reply's trip; the local trip hides the field of the same
     * name, which the fetch callback sets later.
     */
    private void showTrip(TripHistoryDetailResponse tripHistoryDetailResponse) {
        Trip trip = tripHistoryDetailResponse.getTrip();

        // Starts a new, empty route line before showRouteLocations adds points to it, so points
        // from an earlier reply are not kept.
        initRouteOptions();

        // Money is shown as the currency prefix followed by the decimalFormat output, for example
        // "$" and "12.50" give "$12.50".
        costView.setText(currency + responseChecker.decimalFormat.format(trip.getTotal()));
        destinationView.setText(AppUtils.formatAddress(trip.getDestinationAddress()));
        sourceView.setText(AppUtils.formatAddress(trip.getSourceAddress()));
        tripTimeView.setText(trip.getTotalTime() + " " + getResources().getString(R.string.text_unit_mins));
        distanceView.setText(responseChecker.decimalFormat.format(trip.getTotalDistance()) + " " + distanceUnit);

        // Defaults to the current moment, so a creation time that fails to parse still shows a
        // time and a date (those of the current moment).
        Date creationDate = new Date();
        try {
            creationDate = responseChecker.serverDateFormat.parse(trip.getUserCreateTime());
        } catch (ParseException e) {
            ErrorLogger.printLog(TripHistoryDetailActivity.class.getSimpleName(), e);
        }
        createTimeView.setText(responseChecker.timeFormat.format(creationDate));

        // The date is passed as text in dateFormat, the same format showTripDate uses for today
        // and yesterday, so that it can compare strings.
        showTripDate(responseChecker.dateFormat.format(creationDate));

        tripNumberView.setText(getResources().getString(R.string.text_trip_number) + trip.getUniqueId());
        // The rate row appears only when getIsUserRated and getIsTripCancelled are both 0.
        if (trip.getIsUserRated() == 0 && trip.getIsTripCancelled() == 0) {
            rateLayout.setVisibility(View.VISIBLE);
        } else {
            rateLayout.setVisibility(View.GONE);
        }


        // The invoice button starts hidden in onCreate, so it needs no else branch; it appears
        // when the completed flag or the cancellation-fee flag is 1.
        if (trip.getIsTripCompleted() == 1 || trip.getIsCancellationFee() == 1) {
            invoiceButton.setVisibility(View.VISIBLE);
            invoiceButton.setOnClickListener(view -> showInvoiceDialog());
        }
    }


    /**
     * Places or moves the two markers, then frames the camera on both points without animation,
     * which also draws the route.
     */
    private void showPickUpAndDropMarkers(LatLng pick, LatLng drop) {
        routePoints.clear();

        if (pick != null) {
            if (pickUpMarker == null) {
                // The drawable is converted to a bitmap because BitmapDescriptorFactory.fromBitmap
                // takes a Bitmap.
                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(
                        AppUtils.drawableToBitmap(
                                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_pick_address, null)
                        )
                );

                MarkerOptions options = new MarkerOptions();
                options.position(pick);
                options.title(getResources().getString(R.string.text_pick_up_loc));
                options.icon(icon);
                pickUpMarker = googleMap.addMarker(options);
            } else {
                pickUpMarker.setPosition(pick);
            }
        }
        if (drop != null) {
            if (dropMarker == null) {
                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(
                        AppUtils.drawableToBitmap(
                                ResourcesCompat.getDrawable(getResources(), R.drawable.ic_drop_address, null)
                        )
                );

                MarkerOptions options = new MarkerOptions();
                options.position(drop);
                options.title(getResources().getString(R.string.text_drop_location));
                options.icon(icon);
                dropMarker = googleMap.addMarker(options);
            } else {
                dropMarker.setPosition(drop);
            }
        }

        routePoints.add(pick);
        routePoints.add(drop);

        zoomToRoute(false, routePoints);
    }


    /**
     * Builds bounds that include every point and moves or animates the camera to them, then draws
     * the route; with an empty list nothing happens, not even the route.
     */
    private void zoomToRoute(boolean animate, ArrayList<LatLng> routePoints) {
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        int size = routePoints.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                bounds.include(routePoints.get(i));
            }

            CameraUpdate cameraUpdate;
            // Screens denser than DENSITY_HIGH (240 dpi) get the map_bound_min dimension as
            // padding, and others get none; for example, a 320 dpi phone pads the bounds, while a
            // 240 dpi one fits the points edge to edge.
            if (getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_HIGH)
                    cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds.build(), getResources().getDimensionPixelSize(R.dimen.map_bound_min));
            else
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds.build(), 0);

            if (animate) {
                googleMap.animateCamera(cameraUpdate);
            } else {
                googleMap.moveCamera(cameraUpdate);
            }

            // The route is drawn only after the camera update, so the polyline appears only when
            // there are points to frame.
            drawRoute();
        }
    }


    /**
     * Adds each recorded location to the route line, reading index 0 as latitude and index 1 as
     * longitude, and skips this step when the list is null.
     */
    private void showRouteLocations(TripHistoryDetailResponse tripHistoryDetailResponse) {
        if (tripHistoryDetailResponse.getStartTripToEndTripLocations() != null) {
            List<List<Double>> lats = tripHistoryDetailResponse.getStartTripToEndTripLocations();
            int latsLength = lats.size();
            for (int i = 0; i < latsLength; i++) {
                List<Double> loc = lats.get(i);
                LatLng latLng = new LatLng(loc.get(0), loc.get(1));

                routeOptions.add(latLng);
            }
        }

        Trip trip = tripHistoryDetailResponse.getTrip();

        // Source and destination use the same order: latitude first, then longitude.
        LatLng pickUpLatLng = new LatLng(trip.getSourceLocation().get(0), trip.getSourceLocation().get(1));
        LatLng dropLatLng = new LatLng(trip.getDestinationLocation().get(0), trip.getDestinationLocation().get(1));
        // This call ends in zoomToRoute and drawRoute, so the route line has to be fully built
        // before it.
        showPickUpAndDropMarkers(pickUpLatLng, dropLatLng);
    }


    private static void onMapIdle(boolean mTouchedMap) {
        
    }


    /**
     * Posts the provider id, session token and trip id, and shows a progress dialog that each
     * callback hides.
     */
    private void fetchTripDetail(String tripId) {
        AppUtils.showProgressDialog(this);

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("provider_id", preferenceHelper.getProviderId());
            jsonParams.put("token", preferenceHelper.getSessionToken());
            jsonParams.put("trip_id", tripId);

            ApiClient.getRetrofit().create(ApiService.class)
                    .getTripHistoryDetail(ApiClient.toJsonBody(jsonParams))
                    .enqueue(new Callback<TripHistoryDetailResponse>() {
                        @Override
                        public void onResponse(Call<TripHistoryDetailResponse> call, Response<TripHistoryDetailResponse> response) {
                            AppUtils.hideProgressDialog();
                            // Data is shown only when the HTTP check passes and the body reports
                            // success; otherwise the screen keeps its layout defaults.
                            if (responseChecker.isSuccessful(response)) {
                                if (response.body().isSuccess()) {
                                    // showTrip resets the route line before showRouteLocations
                                    // fills and draws it, so these calls must stay in this order.
                                    showTrip(response.body());
                                    showUser(response.body().getUser());
                                    showRouteLocations(response.body());

                                    // The service type and trip are stored last, for
                                    // showInvoiceDialog.
                                    cityType = response.body().getTripService();
                                    trip = response.body().getTrip();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<TripHistoryDetailResponse> call, Throwable t) {
                            AppUtils.hideProgressDialog();
                            AppUtils.showToast(t.getLocalizedMessage(), TripHistoryDetailActivity.this);
                            ErrorLogger.printLog(TripHistoryDetailActivity.class.getSimpleName(), t);
                        }
                    });
        } catch (JSONException e) {
            // A failure while building the JSON body is only logged.
            ErrorLogger.printLog("TripHistoryDetailActivity", e);
        }
    }


    /**
     * Shows today or yesterday when the formatted date matches one of them; otherwise it parses
     * the text back and shows the day number with its suffix, followed by month and year.
     */
    private void showTripDate(String tripDate) {
        Date date = new Date();
        if (tripDate.equals(responseChecker.dateFormat.format(date))) {
            dateView.setText(getResources().getString(R.string.text_today));
        } else if (tripDate.equals(getYesterdayDate())) {
            dateView.setText(getResources().getString(R.string.text_yesterday));
        } else {
            Date mDate;
            try {
                mDate = responseChecker.dateFormat.parse(tripDate);
                // parseInt turns the day text into a number, so a leading zero such as 03 becomes
                // 3 before AppUtils.getDayWithSuffix adds the suffix.
                int dateNumber = Integer.parseInt(responseChecker.dayFormat.format(mDate));
                String dayText = AppUtils.getDayWithSuffix(dateNumber);
                dateView.setText(dayText + " " + responseChecker.monthYearFormat.format(mDate));
            } catch (ParseException e) {
                ErrorLogger.printLog("TripHistoryDetailActivity", e);
            }
        }
    }


    /**
     * Each call adds a new polyline built from the current routeOptions.
     */
    private void drawRoute() {
        googleMap.addPolyline(routeOptions);
    }


    /**
     * Uses the same dateFormat as showTripDate so the strings can be compared; Calendar handles
     * month ends, so on the 1st it gives the last day of the previous month.
     */
    private String getYesterdayDate() {
        Calendar calLastDay = Calendar.getInstance();
        calLastDay.add(Calendar.DATE, -1);
        return responseChecker.dateFormat.format(calLastDay.getTime());
    }


    /**
     * Red line, 15 pixels wide.
     */
    private void initRouteOptions() {
        routeOptions = new PolylineOptions();
        routeOptions.color(ResourcesCompat.getColor(getResources(), R.color.color_red, null));
        routeOptions.width(15.0F);
    }


    /**
     * Does nothing while the dialog is already on screen; otherwise it builds a new dialog each
     * time.
     */
    private void showFeedbackDialog() {
        if (feedbackDialog != null && feedbackDialog.isShowing()) {
            return;
        }

        feedbackDialog = new Dialog(this);
        feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        feedbackDialog.setContentView(R.layout.dialog_feedback_history);
        // These fields are rebound each time the dialog is built. onClick reads ratingBar and
        // sendRating reads commentField, so submitting relies on this dialog having
        // been shown.
        dialogClientNameView = feedbackDialog.findViewById(R.id.tvDriverNameDialog);
        ratingBar = feedbackDialog.findViewById(R.id.feedbackDialogRatingBar);
        commentField = feedbackDialog.findViewById(R.id.etDialogComment);
        submitButton = feedbackDialog.findViewById(R.id.btnDialogSubmitFeedback);
        // Submit goes to this activity's onClick, which checks the rating before sending.
        submitButton.setOnClickListener(this);

        // Copies the client name that showUser put on screen.
        dialogClientNameView.setText(clientNameView.getText().toString());
        // Makes the dialog as wide as the screen.
        WindowManager.LayoutParams param = feedbackDialog.getWindow().getAttributes();
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        feedbackDialog.getWindow().setAttributes(param);
        feedbackDialog.show();
    }


    /**
     * Builds a new invoice dialog on each click, hiding the toolbar placeholder and the submit
     * button; values are filled in only after a successful fetch has stored trip and cityType, and
     * otherwise the layout defaults show.
     */
    private void showInvoiceDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.new_fragment_invoice);
        dialog.findViewById(R.id.toolbarPlaceholder).setVisibility(View.GONE);
        LinearLayout llTips = dialog.findViewById(R.id.llTip);
        LinearLayout llToll = dialog.findViewById(R.id.llToll);
        LinearLayout llUserMiscellaneousTax =
                dialog.findViewById(R.id.llUserMiscellaneousTax);
        View btnShowInvoiceDetail = dialog.findViewById(R.id.btnMoreDetails);
        View submitInvoice = dialog.findViewById(R.id.btnSubmit);
        submitInvoice.setVisibility(View.INVISIBLE);
        View llDiscountContainer =
                dialog.findViewById(R.id.discountContainer);
        View llInitialInvoice =
                dialog.findViewById(R.id.groupShortInfo);
        ScrollView invoiceScrollView = dialog.findViewById(R.id.scrollInvoice);
        MyFontTextView tvTotalMoney = dialog.findViewById(R.id.tvTotalCash);

        LinearLayout llProviderMiscellaneousTax =
                dialog.findViewById(R.id.llProviderMiscellaneousTax);
        LinearLayout llUserCityTax = dialog.findViewById(R.id.llUserCityTax);
        LinearLayout llProviderCityTax = dialog.findViewById(R.id.llProviderCityTax);
        MyFontTextView tvTip = dialog.findViewById(R.id.tvTipValue);
        MyFontTextView tvToll = dialog.findViewById(R.id.tvTollValue);
        MyFontTextView tvUserMiscellaneousTaxValue = dialog.findViewById(R.id.tvUserMiscellaneousTaxValue);
        MyFontTextView tvUserCityTaxValue = dialog.findViewById(R.id.tvUserCityTaxValue);
        MyFontTextView tvProviderMiscellaneousTaxValue =
                dialog.findViewById(R.id.tvProviderMiscellaneousTaxValue);
        MyFontTextView tvProviderCityTaxValue = dialog.findViewById(R.id.tvProviderCityTaxValue);
        TextView tvReferralBonusValue =
                dialog.findViewById(R.id.tvReferralBonusValue);
        TextView tvPromoBonusValue = dialog.findViewById(R.id.tvPromoBonusValue);
        TextView tvTotalCost = dialog.findViewById(R.id.tvTotalCost);
        TextView tvPromoText = dialog.findViewById(R.id.tvPromoText);
        TextView tvInvoiceDistance = dialog.findViewById(R.id.tvInvoiceDistance);
        TextView tvInvoiceTripTime = dialog.findViewById(R.id.tvInvoiceTripTime);
        ImageView ivPaymentType = dialog.findViewById(R.id.ivPaymentImage);
        TextView tvPaymentWith = dialog.findViewById(R.id.tvPaymentWith);
        MyFontTextView tvInvoiceNumber = dialog.findViewById(R.id.tvInvoiceNumber);
        TextView tvInvoiceRemainAmount = dialog.findViewById(R.id.tvInvoiceRemainAmount);
        TextView tvWalletAmount = dialog.findViewById(R.id.tvInvoiceWalletAmount);
        TextView tvUserCityTaxPer = dialog.findViewById(R.id.tvUserCityTaxPer);
        TextView tvProviderCityTaxPer = dialog.findViewById(R.id.tvProviderCityTaxPer);
        LinearLayout llOtherTax = dialog.findViewById(R.id.llInvoiceOtherTax);
        LinearLayout llTripType = dialog.findViewById(R.id.llTripType);
        TextView tvMinFareApplied = dialog.findViewById(R.id.tvInvoiceMinFareApplied);
        LinearLayout llBasePriceInvoice = dialog.findViewById(R.id.llBasePriceInvoice);
        LinearLayout llDistanceCostInvoice = dialog.findViewById(R.id.llDistanceCostInvoice);
        LinearLayout llTimeCostInVoice = dialog.findViewById(R.id.llTimeCostInVoice);
        LinearLayout llWaitingTimeInvoice = dialog.findViewById(R.id.llWaitingTimeCostInvoice);
        LinearLayout llTaxInvoice = dialog.findViewById(R.id.llTaxInvoice);
        LinearLayout llSurgePriceInvoice = dialog.findViewById(R.id.llSurgePriceInvoice);


        if (trip != null && cityType != null) {
            // Replaces the currency field with the trip's own currency, so this and later money
            // strings use it.
            currency = trip.getCurrency();
            // When the payment mode is not 1, the promo text changes with the amount: a positive
            // promo payment picks the promo message, and anything else picks the trip message.
            if (trip.getPaymentMode() != 1) {
                if (trip.getPromoPayment() > 0) {
                    tvPromoText.setText(getResources().getString(R.string.promo_value_added_to_your_wallet));
                } else {
                    tvPromoText.setText(getResources().getString(R.string.trip_value_added_to_your_wallet));
                }
            }

            // Null checks let the dialog still build when a view id is missing from this layout.
            if (tvPromoBonusValue != null) {
                tvPromoBonusValue
                        .setText(currency + responseChecker.decimalFormat.format(trip.getPromoPayment()));
            }
            if (tvReferralBonusValue != null) {
                tvReferralBonusValue
                        .setText(currency + responseChecker.decimalFormat.format(trip.getReferralPayment()));
            }
            if (tvTotalCost != null) {
                tvTotalCost.setText(currency + responseChecker.decimalFormat.format(trip.getTotal()));
            }
            if (tvInvoiceDistance != null) {
                tvInvoiceDistance.setText(responseChecker.decimalFormat.format(trip.getTotalDistance()) + " "
                        + distanceUnit);
            }
            if (tvInvoiceTripTime != null) {
                tvInvoiceTripTime.setText(trip.getTotalTime() + " "
                        + getResources().getString(R.string.text_unit_mins));
            }
            if (tvTotalMoney != null) {
                // The short total repeats the text just written to tvTotalCost.
                tvTotalMoney.setText(tvTotalCost.getText().toString());
            }


            // "More details" hides the short summary and both buttons and shows the discount
            // container, invoice number and scroll view; nothing switches it back.
            btnShowInvoiceDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnShowInvoiceDetail.setVisibility(View.GONE);
                    submitInvoice.setVisibility(View.GONE);
                    llInitialInvoice.setVisibility(View.GONE);
                    llDiscountContainer.setVisibility(View.VISIBLE);
                    tvInvoiceNumber.setVisibility(View.VISIBLE);
                    invoiceScrollView.setVisibility(View.VISIBLE);
                }
            });

            trip.getTripTypeAmount();
            // Type 11 hides the other-tax row only if the scroll view is visible when the dialog
            // is built, and types 12 and 13 always hide it.
            switch (trip.getTripType()) {
                case 11:
                    if (invoiceScrollView.getVisibility() == View.VISIBLE) {
                        llOtherTax.setVisibility(View.GONE);
                    }
                    break;
                case 12:
                case 13:
                    llOtherTax.setVisibility(View.GONE);
                    break;
                default:
                    trip.isFixedFare();
                    break;
            }
            // The minimum-fare line shows only when the min-fare flag is 1 and the trip type is 0,
            // and prints cityType's minimum fare without decimalFormat.
            if (trip.getIsMinFareUsed() == 1 && trip.getTripType() == 0) {
                tvMinFareApplied.setVisibility(View.VISIBLE);
                tvMinFareApplied
                        .setText(getResources().getString(R.string.start_min_fare) + " " + currency
                                + cityType.getMinFare() + " "
                                + getResources().getString(R.string.text_applied));
            }
            String typeText;
            // Payment mode 1 shows the cash icon and text, and every other mode shows the card
            // ones.
            if (trip.getPaymentMode() == 1) {
                ivPaymentType.setImageDrawable(ResourcesCompat
                        .getDrawable(getResources(), R.drawable.new_ic_cash, null));
                typeText = getResources().getString(
                        R.string.text_payment_with_cash);
            } else {
                ivPaymentType.setImageDrawable(ResourcesCompat
                        .getDrawable(getResources(), R.drawable.new_ic_card, null));
                typeText = getResources().getString(
                        R.string.text_payment_with_card);
            }

            tvPaymentWith.setText(typeText);
            if (tvInvoiceNumber != null) {
                tvInvoiceNumber.setText(trip.getInvoiceNumber());
            }

            if (tvWalletAmount != null) {
                tvWalletAmount.setText(getResources().getString(R.string.text_wallet)
                        + " : " + responseChecker.decimalFormat.format(trip.getWalletPayment()));
            }

            // The remaining-amount line for mode 0 shows the remaining amount when it is positive
            // and the card payment otherwise; any other mode shows the cash payment. For example,
            // mode 0 with a remaining amount of 0 shows the card label and amount.
            if(trip.getPaymentMode() == 0){
                if(trip.getRemainingPayment() > 0){
                    tvInvoiceRemainAmount.setText(getResources().getString(R.string.text_remain) + " : "
                            + responseChecker.decimalFormat.format(trip.getRemainingPayment()));
                }else{
                    tvInvoiceRemainAmount.setText(getResources().getString(R.string.text_card) + " : "
                            + responseChecker.decimalFormat.format(trip.getCardPayment()));
                }
            }else{
                tvInvoiceRemainAmount.setText(getResources().getString(R.string.text_cash) + " : "
                        + responseChecker.decimalFormat.format(trip.getCashPayment()));
            }

        }

        // Full screen width, with the height sized to the content.
        WindowManager.LayoutParams param = dialog.getWindow().getAttributes();
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(param);
        dialog.show();
    }


    /**
     * Applies the map style before storing the map and starting initMap, which also starts the
     * trip fetch.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        MapHelper.applyMapStyle(this, googleMap);

        this.googleMap = googleMap;

        initMap();
    }


    /**
     * Goes through onBackPressed so that the toolbar's back button gets the same slide animation.
     */
    @Override
    public void onNavigationClick() {
        onBackPressed();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed so the closing transition slides out to the right.
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }


    /**
     * Submitting needs a rating other than zero, otherwise a toast asks for one; tapping the rate
     * row opens the feedback dialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDialogSubmitFeedback:
                if (ratingBar.getRating() != 0) {
                    sendRating();
                } else {
                    AppUtils.showToast(getResources().getString(R.string.msg_give_ratting), this);
                }
                break;
            case R.id.llHistoryRate:
                showFeedbackDialog();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_trip_history_detail);
        setupFullScreenToolbar();
        setToolbarTitle(getResources().getString(R.string.text_trip_history_detail));


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            tripId = extras.getString("trip_id");
            currency = extras.getString("currency");
            distanceUnit =
                    AppUtils.getDistanceUnit(this, extras.getInt("unit"));
        }

        invoiceButton = findViewById(R.id.btnShowInvoice);
        invoiceButton.setVisibility(View.GONE);

        mapView = findViewById(R.id.mapView);
        // The map arrives later through onMapReady, which starts the fetch, so no data is
        // requested before the map exists.
        mapView.getMapAsync(this);
        costView = findViewById(R.id.tvHistoryDetailCost);
        destinationView = findViewById(R.id.tvFareDest);
        tripTimeView = findViewById(R.id.tvHistoryDetailTripTime);
        distanceView = findViewById(R.id.tvHistoryDetailDistance);
        createTimeView = findViewById(R.id.tvHistoryTripCreateTime);
        sourceView = findViewById(R.id.tvFareSrc);
        dateView = findViewById(R.id.tvHistoryDetailDate);

        clientNameView = findViewById(R.id.tvHistoryDetailClientName);
        clientPhotoView = findViewById(R.id.ivHistoryDetailPhotoDialog);
        tripNumberView = findViewById(R.id.tvHistoryTripNumber);
        rateLayout = findViewById(R.id.llHistoryRate);

        routePoints = new ArrayList<>();
        // The rate row's clicks go to onClick.
        rateLayout.setOnClickListener(this);



        // The map view needs the activity's lifecycle forwarded to it; onResume, onPause and
        // onDestroy forward the rest.
        mapView.onCreate(savedInstanceState);

        Slider slider = findViewById(R.id.tripDetailsSlider);
        // The trip-details slider gets a FixedIndexCoordinator built with the single index 1.
        slider.setSliderCoordinator(new FixedIndexCoordinator(new int[]{1}));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Registers this activity again on every resume as the connectivity listener and the
        // provider status listener.
        setConnectivityListener(this);
        setProviderStatusListener(this);

        mapView.onResume();
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    /**
     * Sends the trip id, comment, token, provider id and the rating from the feedback dialog's bar
     * as a float.
     */
    public void sendRating() {
        AppUtils.showProgressDialog(this);
        JSONObject jsonParams = new JSONObject();

        try {
            jsonParams.put("provider_id", preferenceHelper.getProviderId());
            jsonParams.put("trip_id", tripId);
            jsonParams.put("review", commentField.getText().toString());
            jsonParams.put("token", preferenceHelper.getSessionToken());
            jsonParams.put("rating", ratingBar.getRating());

            try {
                ApiClient.getRetrofit().create(ApiService.class).giveRating(ApiClient.toJsonBody(jsonParams))
                        .enqueue(new Callback<IsSuccessResponse>() {
                            @Override
                            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                                AppUtils.hideProgressDialog();
                                if (ResponseChecker.getInstance().isSuccessful(response)) {
                                    // The dialog closes whenever the HTTP check passes, even if
                                    // the body then reports an error.
                                    feedbackDialog.dismiss();

                                    if (response.body().isSuccess()) {
                                        AppUtils.showToast(
                                                getResources().getString(R.string.text_succesfully_rated), TripHistoryDetailActivity.this
                                        );
                                        // Hiding the rate row after a successful rating stops a
                                        // second rating from this screen.
                                        rateLayout.setVisibility(View.GONE);
                                    } else {
                                        // A body that reports failure shows a message chosen by
                                        // its error code.
                                        AppUtils.showErrorToast(response.body().getErrorCode(), TripHistoryDetailActivity.this);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                                AppUtils.hideProgressDialog();
                                AppUtils.showToast(t.getLocalizedMessage(), TripHistoryDetailActivity.this);
                                ErrorLogger.printLog(FeedbackFragment.class.getSimpleName(), t);
                            }
                        });
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            // A failure while building the JSON body is only logged.
            ErrorLogger.printLog("FeedbackFragment", e);
        }
    }
}
