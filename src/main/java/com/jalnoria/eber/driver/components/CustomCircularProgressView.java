/*
 * Draws an indeterminate spinner from a single progress value. A ValueAnimator loops that value
 * from 0 to 1 once per TURN_DURATION, stores it on each frame and invalidates, and onDraw turns it
 * into an arc that rotates and whose sweep grows and then shrinks over the turn. startAnimation
 * resets the state and notifies the optional listener; after that the listener receives a
 * percentage on every frame and an end call at each repeat. Restarting the spinner or detaching
 * the view cancels and drops the animator, so at most one animator writes progress.
 */
package com.jalnoria.eber.driver.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.jalnoria.eber.driver.listeners.CircularProgressListener;

/**
 * An indeterminate circular progress: an arc that turns round the centre and grows and shrinks
 * on each turn, until the view leaves the window. The listener hears the turns.
 */
public class CustomCircularProgressView extends View {

    /**
     * One full turn in milliseconds; the animator replays it without end.
     */
    private static final long TURN_DURATION = 1200;
    /**
     * Sweep range in degrees: phase 0 in onDraw gives MIN_SWEEP and phase 1 gives MAX_SWEEP.
     */
    private static final float MIN_SWEEP = 20f;
    private static final float MAX_SWEEP = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private CircularProgressListener progressListener;
    private ValueAnimator animator;
    /**
     * Fraction of the current turn, from 0 to 1. The animator writes it and onDraw reads it.
     */
    private float progress;

    public CustomCircularProgressView(Context context) {
        super(context);
        init();
    }

    public CustomCircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomCircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 4dp converted to pixels, for example 12px at density 3. onDraw insets the
        // arc by half of this width so the thick stroke stays inside the view.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFFF5B800);
    }

    public void setProgressListener(CircularProgressListener listener) {
        this.progressListener = listener;
    }

    /** Starts (or restarts) the turning arc. */
    public void startAnimation() {
        // Cancelling the previous animator first keeps two animators from writing progress at the
        // same time.
        stopAnimation();
        progress = 0f;
        if (progressListener != null) {
            progressListener.onAnimationReset();
            progressListener.onModeChanged(true);
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(TURN_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        // Because the repeat count is infinite, the animator ends only through stopAnimation.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            if (progressListener != null) {
                // Converts the 0..1 fraction to a percentage, so the listener receives 0 to 100.
                progressListener.onProgressUpdate(progress * 100f);
            }
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                if (progressListener != null) {
                    progressListener.onProgressUpdateEnd(100f);
                }
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The infinite animator would otherwise keep running and invalidating after the view has
        // left the window.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth() / 2f;
        // Side of the largest square that fits inside the padding.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Centres the square along the longer axis. For example, a 300x200 view with no padding
        // gives size 200, left 50 and top 0.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        // Shrinks the square by half the stroke width on every side so the stroke is not clipped.
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        // The arc grows during the first half of a turn and shrinks during the second.
        float phase = progress < 0.5f ? progress * 2f : (1f - progress) * 2f;
        // Progress 0.25 gives phase 0.5 and a sweep of 20 + 250 × 0.5 = 145. Progress 0.5 gives
        // 270, and progress 0.75 gives 145 again.
        float sweep = MIN_SWEEP + (MAX_SWEEP - MIN_SWEEP) * phase;
        // A start angle of -90 is the top of the circle, so the arc starts at 12 o'clock and has
        // moved 90° clockwise at progress 0.25.
        canvas.drawArc(bounds, progress * 360f - 90f, sweep, false, paint);
    }
}
