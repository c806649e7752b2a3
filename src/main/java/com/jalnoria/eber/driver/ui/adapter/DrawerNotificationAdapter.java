package com.jalnoria.eber.driver.ui.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.notification.NotificationApi;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.responsemodels.CountEntity;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.ui.main.MainDrawerActivity;
import com.queencar.driver.R;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extended drawer adapter that supports notification count badge display.
 * Updates the notification menu item with unread count from API.
 */
public class DrawerNotificationAdapter extends DrawerAdapter {
    /**
     * Kept separately because the activity reference in the superclass is private.
     */
    private final Activity drawerActivity;
    private final int notificationPosition;
    private NotificationMenuViewHolder notificationHolder;
    private int notificationCount = 0;

    /**
     * Initialize notification-aware drawer adapter.
     *
     * @param activity             MainDrawerActivity instance
     * @param notificationPosition Adapter position of the notification menu item, used to display the unread count.
     * @param hiddenPosition       Adapter position of the menu item that may be hidden.
     */
    public DrawerNotificationAdapter(MainDrawerActivity activity, int notificationPosition, int hiddenPosition) {
        super(activity, hiddenPosition);
        this.drawerActivity = activity;
        this.notificationPosition = notificationPosition;
    }

    /**
     * Update notification badge with current count.
     * Displays count in bold if greater than 0, otherwise normal text.
     */
    private void updateNotificationBadge() {
        // Does nothing until the notification row has been bound once.
        if(notificationHolder == null) {
            return;
        }
        
        TextView notificationTitle = notificationHolder.titleText;
        ImageView notificationIcon = notificationHolder.iconView;
        String baseTitle = drawerActivity.getString(R.string.text_notifications);
        int iconResId;
        
        if(notificationCount > 0) {
            // Display title with count and highlighted styling
            notificationTitle.setText(String.format("%s (%s)", baseTitle, AppUtils.formatCount(notificationCount)));
            notificationTitle.setTypeface(notificationTitle.getTypeface(), Typeface.BOLD);
            notificationTitle.setTextColor(drawerActivity.getResources()
                    .getColor(R.color.color_text_contrast_extra));
            iconResId = R.drawable.new_ic_notification_red;
            
        } else {
            // Display normal text without count
            notificationHolder.titleText.setText(baseTitle);
            // Passing a null typeface resets the bold; reusing the current typeface here would
            // keep it bold.
            notificationTitle.setTypeface(null, Typeface.NORMAL); // Set to normal typeface
            notificationTitle.setTextColor(drawerActivity.getResources()
                    .getColor(R.color.color_text_contrast));
            iconResId = R.drawable.new_ic_notification;
        }
        
        notificationIcon.setImageResource(iconResId);
    }

    /**
     * Fetch unread notification count from API server.
     * Makes API call to check for new notifications.
     */
    public void fetchNotificationCount() {
        // Request the unread notification count for this provider
        NotificationApi notificationApi = ApiClient.getRetrofit().create(NotificationApi.class);
        String token = PreferenceHelper.getInstance(drawerActivity).getSessionToken();
        
        // "provider" selects the count for the driver role; the token comes from the saved
        // session.
        notificationApi.getUnreadCount(token, "provider")
                .enqueue(new Callback<CountEntity>() {
                    /**
                     * Handles a successful response from the notifications API.
                     * <p>
                     * If the response body is present, caches the received unread
                     * notification count and updates the notification badge UI once the
                     * notification item is bound.
                     *
                     * @param call The Retrofit call that produced this response.
                     * @param response The Retrofit response containing a CountEntity with the
                     * unread notification count.
                     */
                    @Override
                    public void onResponse(Call<CountEntity> call,
                            Response<CountEntity> response) {
                        // A result that arrives before the row is bound is cached and shown
                        // when the row binds.
                        if(response.body() != null) {
                            // Cache the count and update UI
                            notificationCount = response.body().getCount();
                            updateNotificationBadge();
                        }
                    }

                    /**
                     * Handles failures when checking for unread notifications; this error is silently ignored and does not modify the badge state.
                     *
                     * @param call The Retrofit call that produced the error.
                     * @param t The throwable representing the failure cause.
                     */
                    @Override
                    public void onFailure(Call<CountEntity> call,
                            Throwable t) {
                        // Silently ignore notification check errors
                    }
                });
    }

    /**
     * Get the appropriate view type for the given position.
     * Returns special view type for notification menu item.
     */
    @Override
    public int getItemViewType(int position) {
        // Use notification layout for the notification position
        if(position == notificationPosition) return 2;
        else
        // Delegate to parent for other positions
        return super.getItemViewType(position);
    }

    /**
     * Bind data to view holder.
     * Handles notification menu item with special styling and delegates others to parent.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A notification holder is handled here only at the notification position; otherwise the
        // superclass casts it as a header holder and would fail.
        if(holder instanceof NotificationMenuViewHolder && notificationPosition == position) {
            // Handle notification menu item with special badge display
            notificationHolder = (NotificationMenuViewHolder) holder;
            updateNotificationBadge();
            
        } else {
            // Delegate to parent for all other items
            super.onBindViewHolder(holder, position);
        }
    }

    /**
     * Create view holder for the given view type.
     * Returns special view holder for notification item.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 2) {
            // Create notification-specific view holder
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.new_item_drawer, parent, false);
            // Same layout as the normal drawer rows, so it looks like them, but a separate class
            // identifies it.
            return new NotificationMenuViewHolder(v);
        }
        
        // Delegate to parent for other view types
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * View holder for drawer notification menu item.
     * Similar to DrawerMenuViewHolder but used to identify notification item.
     */
    protected class NotificationMenuViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView titleText;
        ImageView iconView;

        public NotificationMenuViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tvDrawerItemTitle);
            iconView = itemView.findViewById(R.id.ivDrawerItemIcon);
        }
    }
}
