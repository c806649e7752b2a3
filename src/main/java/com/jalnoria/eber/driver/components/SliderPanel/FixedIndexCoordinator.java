/*
 * Snaps the panel to boundaries built from the heights of chosen content views, named by their
 * positions in add order. Each call walks those views again from the last added backward, summing
 * heights until the sum passes the current Y. That sum sets the slide-out target, the sum less the
 * last height sets the slide-in target, and the last view's midpoint decides between them.
 */
package com.jalnoria.eber.driver.components.SliderPanel;

import android.view.View;

import java.util.ArrayList;

public class FixedIndexCoordinator extends DefaultSliderCoordinator {
    private final int[] fixedIndices;

    public FixedIndexCoordinator(int[] fixedIndices) {
        this.fixedIndices = fixedIndices;
    }

    /**
     * Iterate over the views, and accumulate the total height, and the last height.
     */
    private void accumulateHeights(SliderMetrics metrics, HeightSums heights) {
        float totalHeight = 0;
        float lastHeight = 0;

        ArrayList<View> addedViews = metrics.getAddedViews();
        // reverse iterate
        for (int i = addedViews.size(); i > 0 && i >= 0; i--) {
            if (isFixedIndex(i - 1)) {
                View view = addedViews.get(i - 1);
                totalHeight += view.getHeight();
                lastHeight = view.getHeight();
                if (metrics.getCurrentY() < totalHeight) {
                    break;
                }
            }
        }


        heights.totalHeight = totalHeight;
        heights.lastHeight = lastHeight;
    }

    private boolean isFixedIndex(int num) {
        for (int n : fixedIndices) {
            if (n == num) {
                return true;
            }
        }
        return false;
    }

    @Override
    public float getSlideOutY(SliderMetrics metrics) {
        HeightSums heights = new HeightSums();
        accumulateHeights(metrics, heights);
        return metrics.getInitialY() + heights.totalHeight;
    }

    /**
     * Slides back to the fixed boundary before the one reached: that boundary less the last
     * reached view's height.
     */
    @Override
    public float getSlideInY(SliderMetrics metrics) {
        HeightSums heights = new HeightSums();
        accumulateHeights(metrics, heights);
        return metrics.getInitialY() + heights.totalHeight - heights.lastHeight;
    }

    @Override
    public boolean isPastHalfway(SliderMetrics metrics) {
        HeightSums heights = new HeightSums();
        accumulateHeights(metrics, heights);
        return metrics.getCurrentY() > heights.totalHeight - (heights.lastHeight / 2f);
    }

    class HeightSums {
        public Float totalHeight = 0f;
        public Float lastHeight = 0f;
    }
}
