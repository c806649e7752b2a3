/*
 * Shows the driver's trip history as trip rows interleaved with date separator rows, and asks a
 * LoadMoreListener for the next page when the last row binds. Every position is backed by an entry
 * in the trips list. Positions found in the caller's separator set render that entry's creation
 * date as Today, Yesterday or a day, month and year label instead of the trip. Dates are parsed
 * and formatted with formats from the shared ResponseChecker, which the constructor initialises
 * with the activity. Tapping a completed trip opens its detail screen.
 */
package com.jalnoria.eber.driver.ui.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.helpers.ErrorLogger;
import com.jalnoria.eber.driver.models.datamodels.TripHistory;
import com.jalnoria.eber.driver.network.ResponseChecker;
import com.jalnoria.eber.driver.ui.TripHistoryActivity;
import com.jalnoria.eber.driver.ui.TripHistoryDetailActivity;
import com.queencar.driver.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

public class TripHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private TripHistoryActivity activity;
    private List<TripHistory> trips;
    /**
     * Held by reference, so separators for trips added later by addTrips appear only if the caller
     * puts their indices into this same set.
     */
    private TreeSet<Integer> dateSeparatorPositions;
    private ResponseChecker responseChecker;
    private SimpleDateFormat dateFormat;
    private LoadMoreListener listener;

    public TripHistoryAdapter(TripHistoryActivity activity, List<TripHistory> trips,
                              TreeSet<Integer> datesPositions) {
        this.activity = activity;
        this.trips = trips;
        dateSeparatorPositions = datesPositions;
        responseChecker = ResponseChecker.getInstance();
        // Initialises the shared ResponseChecker before dateFormat is read on the next line.
        responseChecker.init(activity);
        dateFormat = responseChecker.dateFormat;
    }

    /**
     * Computed on each call from the device clock, one calendar day back, and formatted with
     * dateFormat so it can be compared with a trip's date string.
     */
    private String yesterdayDate() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return dateFormat.format(cal.getTime());
    }

    /**
     * Passes the trip id, unit and currency as extras keyed "trip_id", "unit" and "currency", and
     * slides the new screen in from the right.
     */
    private void openTripDetail(String tripId, int unit, String currency) {
        Intent intent = new Intent(activity, TripHistoryDetailActivity.class);
        intent.putExtra("trip_id", tripId);
        intent.putExtra("unit", unit);
        intent.putExtra("currency", currency);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void setListener(LoadMoreListener loadMoreListener) {
        listener = loadMoreListener;
    }

    /**
     * Appends to the list shared with the caller and redraws everything; separator positions are
     * not changed here.
     */
    public void addTrips(List<TripHistory> trips) {
        this.trips.addAll(trips);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }

    // 1 marks a date separator row, 0 a trip row
    @Override
    public int getItemViewType(int position) {
        return dateSeparatorPositions.contains(position) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TripHistory trip = trips.get(position);
        if (holder instanceof TripViewHolder) {
            TripViewHolder tripHolder = (TripViewHolder) holder;
            // First and last names are joined with a single space. Cost and earning show the
            // currency, a space, then the amount in decimalFormat.
            tripHolder.nameView.setText(trip.getFirstName() + " " + trip.getLastName());
            tripHolder.costView.setText(trip.getCurrency() + " " + ResponseChecker.getInstance().decimalFormat.format(trip.getTotal()));
            tripHolder.earningView.setText((trip.getCurrency() + " " + ResponseChecker.getInstance().decimalFormat.format(trip.getProviderServiceFees())));
            try {
                // When parsing fails the time view is emptied, so a recycled holder does not show
                // another trip's time.
                Date date = ResponseChecker.getInstance().serverDateFormat.parse(trip.getUserCreateTime());
                tripHolder.timeView.setText(ResponseChecker.getInstance().timeFormat.format(date));
            } catch (ParseException e) {
                tripHolder.timeView.setText("");
                ErrorLogger.logException(TripHistoryAdapter.class.getSimpleName(), e);
            }
            // The else branch hides and clears the label, so a recycled row does not keep another
            // trip's cancel notice.
            if (trips.get(position).getIsTripCancelledByProvider() == 1) {
                tripHolder.canceledByView.setVisibility(View.VISIBLE);
                tripHolder.canceledByView.setText(activity.getResources().getString(R.string.text_you_canceled_a_trip));
            } else {
                tripHolder.canceledByView.setVisibility(View.GONE);
                tripHolder.canceledByView.setText("");
            }
            // The picture name is appended to a fixed image base URL and loaded at 200 by 200
            // pixels with a cross-fade; the ellipse drawable shows while loading and on failure.
            RequestBuilder<Drawable> requestBuilder = Glide.with(activity)
                    .load("https://media.example/images/" + trip.getPicture())
                    .error(R.drawable.ellipse).placeholder(R.drawable.ellipse);
            requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
            requestBuilder.override(200, 200).into(tripHolder.photoView);
        } else {
            DateSeparatorViewHolder dateHolder = (DateSeparatorViewHolder) holder;
            // Today and yesterday are detected by comparing strings in dateFormat, so the time of
            // day does not matter.
            String todayDate = dateFormat.format(new Date());
            Date createdDate = new Date();
            String tripDate = "";
            try {
                createdDate = ResponseChecker.getInstance().serverDateFormat.parse(trip.getUserCreateTime());
                tripDate = dateFormat.format(createdDate);
            } catch (ParseException e) {
                ErrorLogger.logException(TripHistoryAdapter.class.getSimpleName(), e);
            }
            if (tripDate.equals(todayDate)) {
                dateHolder.dateView.setText(activity.getString(R.string.text_today));
            } else {
                if (tripDate.equals(yesterdayDate())) {
                    dateHolder.dateView.setText(activity.getString(R.string.text_yesterday));
                } else {
                    // The day number from dayFormat is parsed to an integer and given its suffix
                    // by AppUtils, then joined with the month and year, so dayFormat must yield
                    // digits only.
                    dateHolder.dateView
                            .setText(AppUtils.getDayWithSuffix(Integer.valueOf(
                                    responseChecker.dayFormat.format(createdDate))) + " " + responseChecker.monthYearFormat
                                    .format(createdDate));
                }
            }
        }
        // Fires on every bind of the last position, including re-binds while scrolling, so the
        // listener must tolerate repeated calls; setListener must run before the last row is
        // bound.
        if (position + 1 >= trips.size()) {
            listener.loadMore();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates a trip row and type 1 a date separator; getItemViewType produces no
        // other type, and any other returns null.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.itam_trip_history, parent, false);
            return new TripViewHolder(view);
        }
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_history_date, parent, false);
            return new DateSeparatorViewHolder(view);
        }
        return null;
    }

    public interface LoadMoreListener {
        void loadMore();
    }

    protected class DateSeparatorViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView dateView;

        public DateSeparatorViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tvDateSeparator);
        }
    }

    protected class TripViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView photoView;
        MyFontTextView nameView;
        MyFontTextView timeView;
        MyFontTextView costView;
        MyFontTextView earningView;
        LinearLayout itemLayout;
        MyFontTextView canceledByView;

        public TripViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvHistoryClientName);
            costView = itemView.findViewById(R.id.tvHistoryTripCost);
            timeView = itemView.findViewById(R.id.tvHistoryTripTime);
            photoView = itemView.findViewById(R.id.ivClientPhotoDialog);
            canceledByView = itemView.findViewById(R.id.tvCanceledBy);
            itemLayout = itemView.findViewById(R.id.llHistory);
            earningView = itemView.findViewById(R.id.tvProviderEarning);
            // Only the row's llHistory layout is clickable, with this holder as its listener.
            itemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.llHistory) {
                int position = this.getAdapterPosition();
                // Only completed trips open the detail screen; cancelled ones, and a row tapped
                // before the list is laid out again, do nothing when tapped.
                if (position != RecyclerView.NO_POSITION && trips.get(position).getIsTripCompleted() == 1) {
                    openTripDetail(trips.get(position).getTripId(), trips.get(position).getUnit(),
                            trips.get(position).getCurrency());
                }
            }
        }
    }
}
