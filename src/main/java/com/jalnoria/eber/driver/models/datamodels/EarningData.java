package com.jalnoria.eber.driver.models.datamodels;

/**
 * One priced line of an earning section; titleMain is the heading of the section the line is in.
 */
public class EarningData {

    private final String titleMain;
    private final String title;
    private final String price;

    /**
     * Rows of one section carry equal titleMain values, and that is what groups them.
     */
    public EarningData(String titleMain, String title, String price) {
        this.titleMain = titleMain;
        this.title = title;
        this.price = price;
    }

    public String getTitleMain() {
        return titleMain;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
