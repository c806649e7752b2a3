/*
 * A full-screen activity that shows one drawable in a zoomable image view, under a toolbar titled
 * with the receipt string. The drawable id lives in a static field that start sets through
 * Companion and onCreate reads. It is therefore shared by every instance and keeps its value
 * between launches, starting out as the car placeholder.
 */
package com.jalnoria.eber.driver.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalnoria.eber.driver.AppBaseActivity;
import com.jalnoria.eber.driver.ViewIds;
import com.jalnoria.eber.driver.components.ZoomInZoomOutImageView;
import com.queencar.driver.R;

import java.util.HashMap;

public final class ZoomInImageActivity extends AppBaseActivity {

    private static int placeholderResId = R.drawable.car_placeholder;

    private HashMap viewCache;

    /**
     * Looks each view up once and keeps it by id. A view that is not found is stored as null and
     * looked up again on the next call.
     */
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view  = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
    /**
     * Companion holds the static start and the setter; the outer start only forwards to it.
     */
    public static final Companion Companion = new Companion();

    public static void start(Context context, int placeholderResId) {
        Companion.start(context, placeholderResId);
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
    }

    public static final class Companion {
        private Companion() {
        }

        public final void setPlaceholderResId(int i) {
            ZoomInImageActivity.placeholderResId = i;
        }

        public final void start(Context context, int placeholderResId) {
            context.startActivity(new Intent(context, ZoomInImageActivity.class));
            setPlaceholderResId(placeholderResId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_in);
        ZoomInZoomOutImageView imageView = (ZoomInZoomOutImageView) getCachedView(ViewIds.img);
        // Shows whatever id the static field holds when the activity is created.
        imageView.setImageResource( placeholderResId);
        setupFullScreenToolbar();
        setToolbarTitle(getString(R.string.ex_receipt));
    }
}
