package com.jalnoria.eber.driver.helpers;

import android.text.format.DateUtils;

import com.jalnoria.eber.driver.models.datamodels.WeekData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * Provides week date ranges for weekly summary filtering.
 */
public class WeekDataProvider {

    /**
     * The same list instance is cleared and returned on each call, so an earlier result changes
     * when getWeeksOfYear runs again.
     */
    private ArrayList<WeekData> weekCache = new ArrayList<>();

    // -------------------------------------------------------------------------
    // Private helpers
    // -------------------------------------------------------------------------

    /**
     * Builds a {@link WeekData} item with the given date range.
     *
     * @param dateRange a two-element list: [startDate, endDate]
     * @return the constructed item
     */
    private WeekData createWeek(ArrayList<Date> dateRange) {
        WeekData weekData = new WeekData();
        weekData.setListWeekDate(dateRange);
        return weekData;
    }

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    /**
     * Returns a two-element list containing the Sunday and Saturday dates of the current week.
     *
     * @return two-element list: [0] = week start (Sunday), [1] = week end (Saturday)
     */
    public ArrayList<Date> getCurrentWeekBounds() {
        ArrayList<Date> result = new ArrayList<>();
        Calendar cal = Calendar.getInstance();

        // Back up to the day before the first day of the current week
        cal.add(Calendar.DAY_OF_WEEK, -(cal.get(Calendar.DAY_OF_WEEK)));

        // Walk forward through the 7 days, capturing only the endpoints
        for (int i = 1; i <= 7; i++) {
            cal.add(Calendar.DAY_OF_WEEK, 1);
            if (i == 1) result.add(cal.getTime()); // first day of week
            if (i == 7) result.add(cal.getTime()); // last day of week
        }

        return result;
    }

    /**
     * Returns the weeks of the given year up to the current one, most recent week first.
     * Iteration stops at the first week that has not started yet.
     *
     * @param year the year to list weeks for
     * @return week list, most recent first
     */
    public ArrayList<WeekData> getWeeksOfYear(int year) {
        weekCache.clear();

        Calendar cal = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        cal.clear();
        cal.set(Calendar.YEAR, year);
        // Set to December 31 to get the total number of weeks in the year
        cal.set(Calendar.MONTH, Calendar.DECEMBER);
        cal.set(Calendar.DAY_OF_MONTH, 31);
        // Week-count estimate from December 31. Example: day 365 falling on a Tuesday (DAY_OF_WEEK
        // 3) gives (365 - 2 + 10) / 7 = 53.
        int totalWeeks = (cal.get(Calendar.DAY_OF_YEAR) - (cal.get(Calendar.DAY_OF_WEEK) - 1) + 10) / 7;

        for (int w = 1; w <= totalWeeks; w++) {
            cal.set(Calendar.WEEK_OF_YEAR, w);

            // Stop at weeks that haven't started yet (future weeks)
            if (cal.getTimeInMillis() > now.getTimeInMillis() - DateUtils.DAY_IN_MILLIS) {
                break;
            }

            // Day 0 is one before Sunday, so the first add in the loop below lands on the week's
            // Sunday.
            cal.set(Calendar.DAY_OF_WEEK, 0);

            // Collect [startDate, endDate] for this week
            ArrayList<Date> weekDates = new ArrayList<>();
            for (int i = 1; i <= 7; i++) {
                cal.add(Calendar.DAY_OF_WEEK, 1);
                if (i == 1) weekDates.add(cal.getTime());           // start of week
                if (i == 7) weekDates.add(cal.getTime());           // end of week
            }

            weekCache.add(createWeek(weekDates));
        }

        // Reverse so most-recent week is first
        Collections.reverse(weekCache);

        return weekCache;
    }
}
