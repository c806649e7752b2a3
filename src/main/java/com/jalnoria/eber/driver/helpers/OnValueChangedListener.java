package com.jalnoria.eber.driver.helpers;

/**
 * Told the whole-number value an input now holds.
 */
public interface OnValueChangedListener {

    /**
     * The new value itself, not the difference from the previous one.
     */
    void onValueChanged(int value);
}
