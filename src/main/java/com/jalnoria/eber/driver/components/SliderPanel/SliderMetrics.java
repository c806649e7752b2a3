package com.jalnoria.eber.driver.components.SliderPanel;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * This is a class built to hold all metrics for the Slider.  This class can be used to build custom
 * SliderCoordinator instances
 */
public class SliderMetrics {
    private final ViewGroup panel;
    private final ArrayList<View> addedViews = new ArrayList<>();
    private final float initialY;
    private int contentHeight = 10000;
    private int collapsedHeight = 100;

    SliderMetrics(ViewGroup panel) {
        this.panel = panel;
        // Captured once at construction; every later change of the panel's Y is measured against
        // this value.
        initialY = panel.getY();
    }

    public int getCollapsedHeight() {
        return collapsedHeight;
    }

    public void setCollapsedHeight(int collapsedHeight) {
        this.collapsedHeight = collapsedHeight;
    }

    /**
     * Records a view that was added to the content panel.
     *
     * @param child child view to record.
     */
    public void addView(View child) {
        addedViews.add(child);
    }

    /**
     * Gets the current Y position of the panel.
     *
     * @return Y position of the panel.
     */
    public float getCurrentY() {
        return panel.getY();
    }

    /**
     * Saves the content height to be used by the coordinator when trying to determine where to
     * position the panel.
     */
    public void setContentHeight(int height) {
        contentHeight = height;
    }

    /**
     * Gets the initial y position.
     *
     * @return y position of the panel when this object was created.
     */
    public float getInitialY() {
        return initialY;
    }

    /**
     * Gets the stored content height.
     *
     * @return content height of the slider panel
     */
    public int getContentHeight() {
        return contentHeight;
    }

    /**
     * Gets the list of the children added to the slider panel.
     *
     * @return list of the added children.
     */
    public ArrayList<View> getAddedViews() {
        // Returns the live list, so changes made by a caller affect the metrics themselves.
        return addedViews;
    }
}
