package com.jalnoria.eber.driver.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.models.datamodels.NotificationEntity;
import com.jalnoria.eber.driver.helpers.DateLabelFormatter;
import com.jalnoria.eber.driver.network.ResponseChecker;
import com.queencar.driver.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Notification adapter that groups notifications under date headers.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    /**
     * Notifications grouped by date label; each group's header is shown only on its first item.
     */
    private final Context context;
    private final List<NotificationEntity> notifications = new ArrayList<>();
    private final DateLabelFormatter relativeTimeFormatter;
    /**
     * Maps a date label to the position of its first notification; only the first item seen per
     * label is stored.
     */
    private final HashMap<String, Integer> firstPositionByDate = new HashMap<>();
    private final SimpleDateFormat dateFormat;

    public NotificationAdapter(Context context) {
        this.context = context;

        // Date format shared through the ResponseChecker singleton
        dateFormat = ResponseChecker.getInstance().serverDateFormat;

        // Initialize relative time formatter with localized strings
        relativeTimeFormatter = new DateLabelFormatter(context.getString(R.string.text_today),
                context.getString(R.string.text_yesterday), context.getString(R.string.text_time_now),
                context.getString(R.string.text_time_min_ago));

    }

    public NotificationEntity getNotification(int position) {
        return notifications.get(position);
    }

    public void clearNotifications() {
        notifications.clear();
        firstPositionByDate.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends notifications and records the first position of each date group.
     */
    public void addNotifications(List<NotificationEntity> newNotifications) {
        // Build HashMap for date positions
        for (NotificationEntity notification : newNotifications) {
            try {
                Date createdDate = dateFormat.parse(notification.getCreatedAt());
                // Convert timestamp to relative date label (Today, Yesterday, etc.)
                String dateLabel = relativeTimeFormatter.formatDate(createdDate);

                // Track position where each date group first appears
                if (!firstPositionByDate.containsKey(dateLabel)) {
                    // The position is recorded before the add, so it equals the index the
                    // notification is about to take.
                    firstPositionByDate.put(dateLabel, notifications.size());
                }
            } catch(Exception e) {
                // A notification whose date cannot be parsed is still added but starts no group.
                e.printStackTrace();
            }

            // Appended whether or not parsing worked, so positions always match the list.
            notifications.add(notification);
        }
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        NotificationEntity notification = notifications.get(position);

        // Parse and display formatted date/time information
        try {
            Date createdDate = dateFormat.parse(notification.getCreatedAt());
            // Show relative time (e.g., "2 hours ago")
            holder.timeText.setText(relativeTimeFormatter.formatTime(createdDate));
            // Show relative date (e.g., "Today", "Yesterday")
            String dateLabel = relativeTimeFormatter.formatDate(createdDate);
            // The label is computed the same way as in addNotifications, so the group lookup keys
            // match.
            holder.dateText.setText(dateLabel);

            // Show date header if this is first notification of this date group
            if(firstPositionByDate.containsKey(dateLabel) &&
                    position == firstPositionByDate.get(dateLabel)) {
                holder.dateGroupContainer.setVisibility(View.VISIBLE);
            } else {
                holder.dateGroupContainer.setVisibility(View.GONE);
            }
        } catch(Exception e) {
            // A recycled row keeps nothing of its previous item's date.
            holder.timeText.setText("");
            holder.dateText.setText("");
            holder.dateGroupContainer.setVisibility(View.GONE);
            e.printStackTrace();
        }

        // Set notification content
        holder.titleText.setText(notification.getTitle());
        holder.contentText.setText(notification.getSubtitle());

        // Style based on read status
        int backgroundResId;
        int titleColor;
        int contentColor;

        // Unread items get the filled button background with inverted colours; read items get the
        // grey panel.
        if(!notification.isUserRead()) {
            // Unread notification - bright, attention-grabbing styling
            backgroundResId = R.drawable.new_bg_btn;
            titleColor = context.getResources()
                                 .getColor(R.color.color_text_contrast_invert);
            contentColor = context.getResources()
                                   .getColor(R.color.color_text_contrast_invert);

        } else {
            // Read notification - subdued styling
            backgroundResId = R.drawable.new_bg_grey_panel;
            titleColor = context.getResources()
                                 .getColor(R.color.color_text_contrast);
            contentColor = context.getResources()
                                   .getColor(R.color.color_text_grey);
        }

        // Apply styling to all views
        holder.containerView.setBackgroundResource(backgroundResId);
        holder.titleText.setTextColor(titleColor);
        holder.contentText.setTextColor(contentColor);
        // The time text uses the content colour, so it follows read state too.
        holder.timeText.setTextColor(contentColor);

    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's own context rather than the parent's.
        View view = LayoutInflater.from(context)
                            .inflate(R.layout.item_notification, parent, false);
        return new NotificationViewHolder(view);
    }

    /**
     * View holder for notification items. Contains all UI elements for displaying
     * a single notification including date grouping.
     */
    class NotificationViewHolder extends RecyclerView.ViewHolder {
        final View dateGroupContainer; // Container for date header
        final TextView dateText; // Date header (Today, Yesterday, etc.)
        final TextView titleText; // Notification title
        final View containerView; // Main notification card container
        final TextView contentText; // Notification message content
        final TextView timeText; // Time/date display

        public NotificationViewHolder(View itemView) {
            super(itemView);
            // Initialize all view references
            dateGroupContainer = itemView.findViewById(R.id.llNotificationDateGroupContainer);
            dateText = itemView.findViewById(R.id.tvNotificationDate);
            titleText = itemView.findViewById(R.id.tvNotificationTitle);
            contentText = itemView.findViewById(R.id.tvNotificationContent);
            containerView = itemView.findViewById(R.id.llNotificationContainer);
            timeText = itemView.findViewById(R.id.tvNotificationTime);

        }
    }
}
