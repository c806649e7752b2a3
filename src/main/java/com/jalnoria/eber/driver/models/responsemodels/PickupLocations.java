package com.jalnoria.eber.driver.models.responsemodels;

import c.e.c.x.c_2;

import java.util.List;

/**
 * Holds source coordinates as a list of Double values, which can be null.
 */
public class PickupLocations {
    @c_2("sourceLocation")
    private List<Double> sourceLocation;

    public List<Double> getSourceLocation() {
        return sourceLocation;
    }
}
