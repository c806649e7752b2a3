package com.jalnoria.eber.driver.models.datamodels;

import java.util.ArrayList;
import java.util.Date;

/**
 * One week of the week picker: its first (index 0) and last (index 1) day.
 */
public class WeekData {

    /**
     * Null until setListWeekDate is called. Index 0 is the first day and index 1 the last.
     */
    private ArrayList<Date> listWeekDate;
    /**
     * A public mutable flag set by the picker; the dates don't depend on it.
     */
    public boolean isSelected;

    public ArrayList<Date> getListWeekDate() {
        return listWeekDate;
    }

    public void setListWeekDate(ArrayList<Date> listWeekDate) {
        this.listWeekDate = listWeekDate;
    }
}
