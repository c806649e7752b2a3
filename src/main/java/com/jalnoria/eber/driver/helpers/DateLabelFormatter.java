package com.jalnoria.eber.driver.helpers;

import com.jalnoria.eber.driver.network.ResponseChecker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Formats Date objects as "Today", "Yesterday", time like "3 min", etc.
 * Uses the shared SimpleDateFormat instances of {@link ResponseChecker}.
 */
public class DateLabelFormatter {

    private final String todayLabel;
    private final String yesterdayLabel;
    private final String justNowLabel;
    private final String minutesAgoSuffix;
    /**
     * These formats are shared with ResponseChecker instances rather than owned here, and
     * SimpleDateFormat keeps mutable state.
     */
    private final SimpleDateFormat timeFormat;
    private final SimpleDateFormat dateFormat;
    private final SimpleDateFormat dayFormat;

    public DateLabelFormatter(String todayLabel, String yesterdayLabel,
                              String justNowLabel, String minutesAgoSuffix) {
        this.todayLabel = todayLabel;
        this.yesterdayLabel = yesterdayLabel;
        this.justNowLabel = justNowLabel;
        this.minutesAgoSuffix = minutesAgoSuffix;
        final ResponseChecker checker = ResponseChecker.getInstance();
        this.timeFormat = checker.timeFormat;
        this.dateFormat = checker.dateFormat;
        this.dayFormat = checker.dayFormat;
    }

    /**
     * Returns "Today", "Yesterday", or a formatted date+day string.
     */
    public String formatDate(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        target.setTime(date);

        // Only same-month dates can be labelled Today.
        if (now.get(Calendar.YEAR) == target.get(Calendar.YEAR) &&
            now.get(Calendar.MONTH) == target.get(Calendar.MONTH)) {
            // A future date in the same month gives a negative value and also falls through to the
            // date format.
            int daysAgo = now.get(Calendar.DATE) - target.get(Calendar.DATE);
            if (daysAgo == 0) return todayLabel;
        }
        // Yesterday is the date whose next day is today, also across a month or year end.
        target.add(Calendar.DATE, 1);
        if (now.get(Calendar.YEAR) == target.get(Calendar.YEAR) &&
            now.get(Calendar.DAY_OF_YEAR) == target.get(Calendar.DAY_OF_YEAR)) return yesterdayLabel;
        String day = AppUtils.getDayWithSuffix(Integer.valueOf(dayFormat.format(date)));
        return String.format("%s %s", day, dateFormat.format(date));
    }

    /**
     * Returns "just now", "N min", or a formatted time string.
     */
    public String formatTime(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        target.setTime(date);

        if (now.get(Calendar.YEAR) == target.get(Calendar.YEAR) &&
            now.get(Calendar.MONTH) == target.get(Calendar.MONTH) &&
            now.get(Calendar.DATE) == target.get(Calendar.DATE)) {

            Calendar current = Calendar.getInstance();
            // Minutes since midnight on each side; for example 10:07 minus 10:03 gives 4, shown as
            // "4 min".
            int minutesAgo = current.get(Calendar.HOUR_OF_DAY) * 60 + current.get(Calendar.MINUTE)
                    - (target.get(Calendar.HOUR_OF_DAY) * 60 + target.get(Calendar.MINUTE));
            if (minutesAgo == 0) return justNowLabel;
            // Differences of 1 to 5 minutes get the relative label; negative values (future times)
            // and anything above 5 show the clock time.
            if (minutesAgo > 0 && minutesAgo <= 5) {
                return String.format("%s %s", AppUtils.toLocalizedNumber(minutesAgo), minutesAgoSuffix);
            }
        }
        return timeFormat.format(date);
    }
}
