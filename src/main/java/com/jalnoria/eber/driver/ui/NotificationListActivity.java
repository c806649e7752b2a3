/*
 * Lists notifications page by page and opens the details screen for a tapped item. Each resume
 * clears the list, resets the endless scroll listener, raises listVersion and loads page 0. Later
 * pages are requested by the scroll listener through loadNotifications, 20 items per call.
 * listVersion lets a response requested before the last clear be dropped instead of appended to
 * the new list.
 */
package com.jalnoria.eber.driver.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.AppBaseActivity;
import com.jalnoria.eber.driver.notification.NotificationApi;
import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.helpers.EndlessScrollListener;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.listeners.ItemClickListener;
import com.jalnoria.eber.driver.listeners.RecyclerTouchListener;
import com.jalnoria.eber.driver.models.datamodels.NotificationEntity;
import com.jalnoria.eber.driver.models.responsemodels.NotificationPageResponse;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.ui.adapter.NotificationAdapter;
import com.queencar.driver.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationListActivity extends AppBaseActivity {

    RecyclerView recyclerView;
    NotificationAdapter adapter;
    /**
     * Created in onCreate and reset in onResume, so paging starts over with the cleared list.
     */
    EndlessScrollListener scrollListener;
    /** Raised each time the list is cleared, so a page asked for before that is not added. */
    int listVersion;

    /**
     * Both taps and long presses land here. A position with no notification does nothing;
     * otherwise the id goes into the "messageId" extra that NotificationDetailsActivity reads.
     */
    public void onItemClick(View view, int position) {
        NotificationEntity notification = adapter.getNotification(position);
        if (notification != null) {
            Intent intent = new Intent(this, NotificationDetailsActivity.class);
            intent.putExtra("messageId", notification.getId());
            startActivity(intent);
        }

    }

    void showNotifications(NotificationPageResponse response) {
        if (response.getResults() != null) {
            adapter.addNotifications(response.getResults());
        }
    }

    void loadNotifications(int page) {
        // The version is captured when the request is made. If onResume clears the list before the
        // reply arrives, listVersion has moved on: a request made at version 1 whose reply comes
        // after a resume raised it to 2 is discarded.
        final int version = listVersion;
        ApiClient
                .getRetrofit()
                .create(NotificationApi.class)
                .getNotificationPage(
                        PreferenceHelper.getInstance(this).getSessionToken(),
                        "provider",
                        20, page)
                .enqueue(new Callback<NotificationPageResponse>() {
                    @Override
                    public void onResponse(Call<NotificationPageResponse> call, Response<NotificationPageResponse> response) {
                        // The progress dialog is hidden for every reply, including stale ones that
                        // are dropped.
                        AppUtils.hideProgressDialog();
                        if (response.body() != null && version == listVersion) {
                            showNotifications(response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<NotificationPageResponse> call, Throwable t) {
                        AppUtils.hideProgressDialog();
                        AppUtils.showToast(t.getLocalizedMessage(), NotificationListActivity.this);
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
        setContentView(R.layout.activity_notification_list);
        setupFullScreenToolbar();
        setToolbarTitle(getResources().getString(R.string.text_notifications));

        // Opening the list clears the stored notification count.
        PreferenceHelper.getInstance(this).clearNotificationCount();

        recyclerView = findViewById(R.id.rvNotificationList);
        adapter = new NotificationAdapter(this);
        recyclerView.setAdapter(adapter);

        // Uses the RecyclerView's existing layout manager; each page number from onLoadMore goes
        // straight to loadNotifications.
        scrollListener = new EndlessScrollListener(recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                NotificationListActivity.this.loadNotifications(page);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                NotificationListActivity.this.onItemClick(view, position);
            }

            @Override
            public void onLongItemClick(View view, int position) {
                // A long press does the same as a tap.
                NotificationListActivity.this.onItemClick(view, position);
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scroll listener and adapter are reset and listVersion is raised before page 0 is
        // requested. Any page still in flight is then ignored, and paging restarts from an empty
        // list.
        AppUtils.showProgressDialog(this);
        scrollListener.reset();
        adapter.clearNotifications();
        listVersion++;
        loadNotifications(0);
    }
}
