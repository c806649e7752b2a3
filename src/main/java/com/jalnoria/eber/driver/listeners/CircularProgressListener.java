package com.jalnoria.eber.driver.listeners;

/**
 * Progress events of the circular progress view. Every event does nothing unless overridden, so
 * a listener names only the events it wants.
 */
public interface CircularProgressListener {

    default void onProgressUpdate(float currentProgress) {
    }

    default void onProgressUpdateEnd(float currentProgress) {
    }

    default void onAnimationReset() {
    }

    /**
     * true when the view enters indeterminate mode, false when it leaves it.
     */
    default void onModeChanged(boolean isIndeterminate) {
    }
}
