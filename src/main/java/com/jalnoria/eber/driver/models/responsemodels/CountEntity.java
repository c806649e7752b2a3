package com.jalnoria.eber.driver.models.responsemodels;

import c.e.c.x.c_2;

/**
 * Wraps a single count value, which is 0 when none is set.
 */
public class CountEntity {
    @c_2("count")
    private int count;



    public int getCount() {
        return count;
    }

}
