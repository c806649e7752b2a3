package com.jalnoria.eber.driver.helpers;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Set on a view that lies over an image, such as a scroll view: a tap that lands on the image is
 * passed to the image as a click. Touches are never consumed, so the view still scrolls.
 */
public class ImageTouchListener implements View.OnTouchListener {

    private final ImageView imageView;
    private float downX, downY;

    public ImageTouchListener(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are screen coordinates, so they compare directly with
                // getLocationOnScreen however far the view has scrolled.
                downX = event.getRawX();
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // The slop is in pixels scaled to the screen density. A cancelled gesture never
                // reaches this point, so it never clicks.
                int touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                // A finger that moved further than the slop was scrolling, not tapping.
                if (Math.abs(event.getRawX() - downX) <= touchSlop
                        && Math.abs(event.getRawY() - downY) <= touchSlop) {
                    int[] location = new int[2];
                    imageView.getLocationOnScreen(location);
                    // This is the image's bounds in screen coordinates, matching the raw touch
                    // point.
                    Rect imageRect = new Rect(location[0], location[1],
                            location[0] + imageView.getWidth(), location[1] + imageView.getHeight());
                    if (imageRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        imageView.performClick();
                    }
                }
                break;
        }
        return false;
    }
}
