package com.jalnoria.eber.driver.models.responsemodels.black_list;

import com.google.gson.annotations.SerializedName;

/**
 * One app the service does not allow beside the driver app.
 */
public class DataClass {

    /**
     * The field keeps the JSON spelling, and the getter follows it as getPackage_name.
     */
    @SerializedName("package_name")
    private String package_name;
    @SerializedName("name")
    private String name;

    public String getPackage_name() {
        return package_name;
    }

    public String getName() {
        return name;
    }
}
