package com.jalnoria.eber.driver.listeners;

import android.view.View;

/**
 * Taps on the rows of a list, as reported by {@link RecyclerTouchListener}: the row's view and its
 * adapter position.
 */
public interface ItemClickListener {

    void onItemClick(View view, int position);

    /**
     * The position can be RecyclerView.NO_POSITION while the row is being removed.
     */
    void onLongItemClick(View view, int position);
}
