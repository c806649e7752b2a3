package com.jalnoria.eber.driver.models.datamodels;

/**
 * One name/value line of the earning analytics (e.g. a count of trips), both ready to show.
 */
public class Analytic {

    private final String title;
    private final String value;

    /**
     * Both strings arrive ready to show; nothing here converts numbers or units.
     */
    public Analytic(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
