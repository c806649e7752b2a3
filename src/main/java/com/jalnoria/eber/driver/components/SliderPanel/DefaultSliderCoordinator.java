/*
 * Default slide rules: sliding in returns to the starting Y, and sliding out adds the content
 * height plus the collapsed height. A release past half the content height plus the collapsed
 * height slides out; content 400 and collapsed 50 give 250.
 */
package com.jalnoria.eber.driver.components.SliderPanel;

class DefaultSliderCoordinator implements SliderCoordinator {
    @Override
    public float getSlideOutY(SliderMetrics metrics) {
        return metrics.getInitialY() + metrics.getContentHeight() + metrics.getCollapsedHeight();
    }

    @Override
    public float getSlideInY(SliderMetrics metrics) {
        return metrics.getInitialY();
    }

    @Override
    public boolean isPastHalfway(SliderMetrics metrics) {
        return metrics.getCurrentY() > (metrics.getContentHeight() / 2f) + metrics.getCollapsedHeight();
    }
}
