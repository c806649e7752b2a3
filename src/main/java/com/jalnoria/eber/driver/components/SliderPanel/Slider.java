/*
 * Hosts an inflated panel that the user drags downward and releases, after which it animates
 * either in or out. Children added after init are placed in the panel's content area and recorded
 * in a SliderMetrics. That object also tracks the panel's starting Y and the content and collapsed
 * heights from layout passes. Touches on the slider button and the content feed the down, move and
 * up handlers. On release, the current SliderCoordinator picks the direction, and both slide
 * methods ask it for the target Y.
 */
package com.jalnoria.eber.driver.components.SliderPanel;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.queencar.driver.R;

public class Slider extends FrameLayout {


    float touchStartY = 0;
    boolean fixed = false;
    SliderMetrics metrics;
    private View panel;
    private ViewGroup contentPanel;
    private View sliderButton;
    private View topCorners;
    private boolean dragging = false;
    /**
     * Milliseconds of animation per pixel of travel.
     */
    private float animationSpeed = 1;

    private SliderCoordinator coordinator = new DefaultSliderCoordinator();

    public Slider(Context context) {
        super(context);
        init(context, null);
    }

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Slider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Performs a click on every event, then dispatches by action. Returning false leaves
            // the event to the view's own handling.
            view.performClick();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Slider.this.onTouchDown(view, event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    Slider.this.onTouchMove(view, event);
                    break;
                case MotionEvent.ACTION_UP:
                    Slider.this.onTouchUp(view, event);
                    break;
            }
            return false;
        }
    };

    protected void init(Context context, AttributeSet attrs) {
        panel = View.inflate(getContext(), R.layout.new_component_slider, null);
        // Runs before contentPanel is assigned, so the addView override sends the panel itself to
        // the frame rather than into its content area.
        addView(panel);
        sliderButton = findViewById(R.id.sliderButton);
        contentPanel = findViewById(R.id.panelContent);
        topCorners = findViewById(R.id.topCorners);
        // The starting Y is captured here, once, from the panel's position at this point.
        metrics = new SliderMetrics((ViewGroup) panel);
        ViewTreeObserver viewTreeObserver = panel.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(
                    () -> {
                        // Repeated on every layout pass, so the coordinator sees the current
                        // heights of the content and top-corner views.
                        metrics.setContentHeight(contentPanel.getHeight());
                        metrics.setCollapsedHeight(topCorners.getHeight());
                    }
            );
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Scales with screen height in dp. A 1920-pixel screen at density 3 is 640 dp, giving
        // 0.448 ms per pixel, so a 1000-pixel slide lasts about 448 ms.
        animationSpeed = metrics.heightPixels / metrics.density * 0.0007f;

        sliderButton.setOnTouchListener(touchListener);
        contentPanel.setOnTouchListener(touchListener);
        // The local DisplayMetrics shadows the field, hence this.metrics. Screen height serves as
        // the content height until the first layout callback replaces it.
        this.metrics.setContentHeight(metrics.heightPixels);
    }

    protected void onTouchDown(View view, MotionEvent event) {
        // A fixed slider ignores the press, so later moves do nothing.
        if (!fixed) {
            dragging = true;
            touchStartY = event.getY();
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // This is a pretty hacky way of changing addView to intentionally put added views into the
        // content area.
        if (panel != null && contentPanel != null) {
            contentPanel.addView(child, index, params);
            // Recording the child lets coordinators such as FixedIndexCoordinator index added
            // views in order.
            metrics.addView(child);
        } else {
            super.addView(child, index, params);
        }
    }

    /**
     * Slides the panel in to the coordinator's slide-in position.
     */
    public void slideIn(Animator.AnimatorListener listener) {
        float destinationY = getSlideInDestinationY();
        // Duration grows with the distance left to travel. Passing a null listener clears any
        // listener set by an earlier slide.
        float distance = Math.abs(destinationY - panel.getY());
        panel.clearAnimation();
        panel.animate()
                .translationY(destinationY)
                .setDuration((long) (distance * animationSpeed))
                .setListener(listener);
    }

    public void slideInWithoutListener() {
        slideIn(null);
    }

    public void slideOut(Animator.AnimatorListener listener) {
        float destinationY = getSlideOutDestinationY();
        float distance = Math.abs(destinationY - panel.getY());
        panel.clearAnimation();
        panel.animate()
                .translationY(destinationY)
                .setDuration((long) (distance * animationSpeed))
                .setListener(listener);
    }


    protected void onTouchMove(View view, MotionEvent event) {
        if (dragging) {
            float delta = event.getY() - touchStartY;
            // Applies the finger's offset from the press point to the panel's Y, clamped so the
            // panel never rises above its starting Y.
            float newY = panel.getY() + delta;
            if (newY < metrics.getInitialY()) {
                newY = metrics.getInitialY();
            }
            panel.setY(newY);
        }
    }

    protected void onTouchUp(View view, MotionEvent event) {
        // Runs even when no drag began, so a fixed panel still snaps to a coordinator target on
        // release.
        touchStartY = 0;
        dragging = false;
        if (coordinator.isPastHalfway(metrics)) {
            slideOutWithoutListener();
        } else {
            slideInWithoutListener();
        }
    }

    public void slideOutWithoutListener() {
        slideOut(null);
    }

    protected float getSlideInDestinationY() {
        return coordinator.getSlideInY(metrics);
    }

    protected float getSlideOutDestinationY() {
        return coordinator.getSlideOutY(metrics);
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public void setSliderCoordinator(SliderCoordinator coordinator) {
        this.coordinator = coordinator;
    }
}
