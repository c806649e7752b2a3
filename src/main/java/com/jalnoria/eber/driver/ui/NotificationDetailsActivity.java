/*
 * Shows one notification, fetched from the server by the id passed as the "messageId" extra.
 * onCreate binds the views and formatters and starts loadNotification, which hands the response
 * body to showNotification or shows a not-found toast. showNotification fills in the date,
 * relative time, title and content, and styles the panel differently for read and unread items.
 */
package com.jalnoria.eber.driver.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalnoria.eber.driver.AppBaseActivity;
import com.jalnoria.eber.driver.notification.NotificationApi;
import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.helpers.DateLabelFormatter;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.models.datamodels.NotificationEntity;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ResponseChecker;
import com.queencar.driver.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationDetailsActivity extends AppBaseActivity {

    TextView dateView;
    TextView titleView;
    TextView contentView;
    View containerView;
    TextView timeView;
    View dateGroupContainer;
    /**
     * Server timestamp format taken from ResponseChecker and used to parse createdAt.
     */
    private SimpleDateFormat serverDateFormat;
    private DateLabelFormatter relativeTimeFormatter;

    void showNotification(NotificationEntity notification) {
        try {
            // If createdAt cannot be parsed, the time stays blank and the date label shows the raw
            // string.
            Date serverDate = serverDateFormat.parse(notification.getCreatedAt());
            timeView.setText(relativeTimeFormatter.formatTime(serverDate));
            String groupDate = relativeTimeFormatter.formatDate(serverDate);
            dateView.setText(groupDate);
        } catch (ParseException ex) {
            timeView.setText("");
            dateView.setText(notification.getCreatedAt());
        }

        // Made visible here; nothing else in this class changes its visibility.
        dateGroupContainer.setVisibility(View.VISIBLE);

        // Read items get the grey panel with a contrast title and grey content; unread items get
        // the button background with inverted text colors. The time text follows the content
        // color.
        int bgRes = notification.isUserRead() ? R.drawable.new_bg_grey_panel : R.drawable.new_bg_btn;
        int titleColor = getResources().getColor(notification.isUserRead() ? R.color.color_text_contrast : R.color.color_text_contrast_invert);
        int contentColor = getResources().getColor(notification.isUserRead() ? R.color.color_text_grey : R.color.color_text_contrast_invert);

        containerView.setBackgroundResource(bgRes);
        titleView.setTextColor(titleColor);
        contentView.setTextColor(contentColor);
        timeView.setTextColor(contentColor);

        titleView.setText(notification.getTitle());
        contentView.setText(notification.getContent());
    }

    void loadNotification(String id) {
        AppUtils.showProgressDialog(this);

        ApiClient
                .getRetrofit()
                .create(NotificationApi.class)
                .getNotificationItem(PreferenceHelper.getInstance(this).getSessionToken(), "provider", id)
                .enqueue(new Callback<NotificationEntity>() {
                    @Override
                    public void onResponse(Call<NotificationEntity> call, Response<NotificationEntity> response) {
                        AppUtils.hideProgressDialog();
                        // A null body, for example from a non-2xx response, shows the not-found
                        // toast instead.
                        if (response.body() != null) {
                            showNotification(response.body());
                        } else {
                            AppUtils.showToast(getString(R.string.text_notification_not_found), NotificationDetailsActivity.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<NotificationEntity> call, Throwable t) {
                        AppUtils.hideProgressDialog();
                        AppUtils.showToast(t.getLocalizedMessage(), NotificationDetailsActivity.this);
                    }
                });
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_details);
        setupFullScreenToolbar();
        setToolbarTitle(getResources().getString(R.string.text_notifications_details));

        serverDateFormat = ResponseChecker.getInstance().serverDateFormat;
        dateGroupContainer = findViewById(R.id.llNotificationDateGroupContainer);
        dateView = findViewById(R.id.tvNotificationDate);
        titleView = findViewById(R.id.tvNotificationTitle);
        contentView = findViewById(R.id.tvNotificationContent);
        containerView = findViewById(R.id.llNotificationContainer);
        timeView = findViewById(R.id.tvNotificationTime);
        relativeTimeFormatter = new DateLabelFormatter(
                getString(R.string.text_today),
                getString(R.string.text_yesterday),
                getString(R.string.text_time_now),
                getString(R.string.text_time_min_ago));

        // Without extras nothing is requested and only the toast appears, so the date keeps the
        // loading label set below.
        if (getIntent().getExtras() != null) {
            loadNotification(getIntent().getExtras().getString("messageId"));
        } else {
            AppUtils.showToast(getString(R.string.text_notification_not_found), this);
        }
        // Set after the request is enqueued; showNotification replaces it when a notification
        // arrives.
        dateView.setText(getString(R.string.msg_loading));
    }
}
