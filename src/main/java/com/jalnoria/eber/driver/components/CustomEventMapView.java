/*
 * A MapView that takes over pinch zoom and double-tap zoom from the map's built-in gestures.
 * dispatchTouchEvent counts the fingers down. With two or more, it turns off all map gestures and
 * sends events to its own ScaleGestureDetector, which turns span changes into zoomBy steps at most
 * once per 50 ms. When the last finger lifts, it turns the gestures back on 50 ms later. The
 * detectors and the map reference are only set inside the callback that wraps getMapAsync, so none
 * of this handling runs until getMapAsync has been called and the map is ready.
 */
package com.jalnoria.eber.driver.components;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

public class CustomEventMapView extends MapView {
    private ScaleGestureDetector scaleDetector;
    /**
     * Number of fingers down as tracked by dispatchTouchEvent; ACTION_DOWN resets it to 1 and
     * ACTION_UP to 0.
     */
    private int pointerCount = 0;
    private GoogleMap map;
    private GestureDetector gestureDetector;
    /**
     * Event time in ms of the last zoom step that was applied; onScale drops steps that come less
     * than 50 ms after it.
     */
    private long lastScaleTime = 0;
    /**
     * Finger span at the previous onScale, or -1 when a pinch has just begun or ended, meaning
     * there is no baseline yet.
     */
    private float lastSpan = -1;
    private Handler handler = new Handler();

    public CustomEventMapView(Context context) {
        super(context);
    }

    public CustomEventMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEventMapView(Context context, GoogleMapOptions options) {
        super(context, options);
    }

    // Converts the ratio between two pinch spans into a zoom level change.
    private float spanToZoomDelta(float currentSpan, float lastSpan) {
        // Steps are logarithmic in base 1.55: spans 200 then 310 give a ratio of 1.55 and a delta
        // of +1 level, 310 then 200 give -1, equal spans give 0, and a ratio of about 2.40 gives
        // +2.
        double delta = (double) (currentSpan / lastSpan);
        double k = 1.55;

        return (float) (Math.log(delta) / Math.log(k));
    }

    private void disableMapZoom() {
        // Cancelling any pending re-enable first keeps gestures off when a finger lands within 50
        // ms of the last lift.
        handler.removeCallbacksAndMessages(null);
        if (this.map != null && this.map.getUiSettings().isScrollGesturesEnabled()) {
            this.map.getUiSettings().setAllGesturesEnabled(false);
        }
    }

    private void enableMapZoomDelayed() {
        // Whether scroll gestures are on is taken as the sign of whether disableMapZoom has turned
        // everything off; if they are already on, nothing is scheduled.
        if (this.map != null && !this.map.getUiSettings().isScrollGesturesEnabled()) {
            // The 50 ms delay lets the last finger lift before setAllGesturesEnabled(true) runs. Any later
            // disableMapZoom call cancels it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    map.getUiSettings().setAllGesturesEnabled(true);
                }
            }, 50);
        }
    }

    @Override
    public void getMapAsync(final OnMapReadyCallback callback) {
        // The detectors are built only once the map is ready. Until then dispatchTouchEvent skips
        // both of them.
        super.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {

                scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {

                        // The first onScale of a pinch only records the baseline span, so no zoom
                        // is applied until the second call.
                        if (lastSpan < 0) {
                            lastSpan = detector.getCurrentSpan();
                        } else {

                            long time = detector.getEventTime();
                            // Returning early also skips the lastSpan update, so the span change
                            // keeps adding up and is applied in full by the next step that is let
                            // through.
                            if (time - lastScaleTime < 50) {
                                return false;
                            }
                            lastScaleTime = time;

                            float zoomDelta = spanToZoomDelta(detector.getCurrentSpan(), lastSpan);

                            // The camera animates over 50 ms, the same as the throttle window, so
                            // each step is roughly done before the next is allowed.
                            map.animateCamera(CameraUpdateFactory.zoomBy(zoomDelta), 50, null);
                        }

                        lastSpan = detector.getCurrentSpan();

                        return false;
                    }

                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        // Each new pinch starts with no baseline. Returning true lets the detector
                        // go on to deliver onScale calls.
                        lastSpan = -1;

                        return true;
                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        lastSpan = -1;
                    }
                });

                gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        // Calling disableMapZoom before the 400 ms animation keeps the map's own
                        // handling from acting on the same double tap. The second tap's down,
                        // move and up all arrive here; only its down zooms.
                        disableMapZoom();

                        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            map.animateCamera(CameraUpdateFactory.zoomIn(), 400, null);
                        }
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        return false;
                    }
                });

                // Both disableMapZoom and enableMapZoomDelayed do nothing until this reference is
                // set.
                CustomEventMapView.this.map = map;

                // The caller's callback runs only after both detectors and the map reference are
                // in place.
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (gestureDetector != null) {
            // Every event reaches the gesture detector first, whatever the finger count, so double
            // taps are seen even while the map's own gestures are off.
            gestureDetector.onTouchEvent(ev);
        }

        // Track how many fingers are on the map
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_UP:
                pointerCount--;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerCount++;
                break;
            case MotionEvent.ACTION_UP:
                pointerCount = 0;
                break;
            case MotionEvent.ACTION_DOWN:
                pointerCount = 1;
                break;
        }

        // Example: one finger down gives 1, so neither branch runs. A second finger gives 2, which
        // turns gestures off and routes events to the scale detector. Lifting one finger gives 1
        // again. Lifting the last gives 0 through ACTION_UP, which schedules the re-enable.
        if (pointerCount > 1) {
            disableMapZoom();
        } else if (pointerCount < 1) {
            enableMapZoomDelayed();
        }

        if (pointerCount > 1 && scaleDetector != null) {
            // scaleDetector exists only once getMapAsync's map is ready.
            return scaleDetector.onTouchEvent(ev);
        } else {
            // Once the map is ready, the MapView itself never receives the events while a second
            // finger is down.
            return super.dispatchTouchEvent(ev);
        }
    }
}
