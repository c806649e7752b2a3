package com.jalnoria.eber.driver.listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns taps and long presses on the rows of a RecyclerView into calls of an
 * {@link ItemClickListener} with the row under the finger.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private final ItemClickListener clickListener;
    private final GestureDetector gestureDetector;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView,
                                 final ItemClickListener clickListener) {
        this.clickListener = clickListener;
        // onSingleTapUp returns true, so onTouchEvent returns true only on the finger-up of a tap,
        // not during drags or long presses.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // onLongPress gets no RecyclerView, so the list captured from the constructor is
                // used to find the row under the press.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickListener != null) {
                    clickListener.onLongItemClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The row keeps the event: only a completed tap is reported, scrolling goes on as usual.
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // The detector sees events only while a row is under the finger and a listener is set,
        // because the checks before it short-circuit.
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onItemClick(child, rv.getChildAdapterPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
