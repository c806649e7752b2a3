package com.jalnoria.eber.driver.components.SliderPanel;

/**
 * Strategy deciding where a Slider rests when it slides in or out and which way it settles on
 * release.
 */
public interface SliderCoordinator {
    /**
     * gets the absolute Y coordinate that should be the destination when sliding out.
     *
     * @param metrics metrics class that has all info about the panel
     */
    public float getSlideOutY(SliderMetrics metrics);

    /**
     * gets the absolute Y coordinate that should be the destination when sliding in.
     *
     * @param metrics metrics class that has all info about the panel
     */
    public float getSlideInY(SliderMetrics metrics);

    /**
     * Determines if the user dropped the panel off past the halfway point.  This point is where the
     * panel will decide if it's going to slide up, or down.
     *
     * @param metrics metrics class that has all info about the panel.
     */
    public boolean isPastHalfway(SliderMetrics metrics);
}
