package com.jalnoria.eber.driver.ui.adapter;

import com.jalnoria.eber.driver.listeners.CircularProgressListener;

/**
 * {@link CircularProgressListener} implementation which does nothing.
 */

public class EmptyCircularProgressListener implements CircularProgressListener {
}
