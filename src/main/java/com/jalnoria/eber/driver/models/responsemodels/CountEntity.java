/*
 * Wraps a single JSON count value that Gson fills; it has no setter.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

public class CountEntity {
    @SerializedName("count")
    private int count;



    public int getCount() {
        return count;
    }

}
