package com.jalnoria.eber.driver.ui.adapter;

import com.jalnoria.eber.driver.listeners.ItemClickListener;

/**
 * {@link ItemClickListener} implementation which does nothing.
 */

public class EmptyItemClickListener implements ItemClickListener {
}
