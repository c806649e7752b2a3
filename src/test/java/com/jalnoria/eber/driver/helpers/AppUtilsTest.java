/*
 * Pins the output of small AppUtils formatting helpers: day-of-month ordinals, distance units, the
 * base-price distance text, and shortened counts and rates.
 */
package com.jalnoria.eber.driver.helpers;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // these rules need no AppContainer
public class AppUtilsTest {

    @Test
    public void daysOfTheMonthGetTheirOrdinalSuffix() {
        // 11, 12 and 13 take "th" even though they end in 1, 2 and 3. 21, 22, 23 and 31 go back to
        // the suffix of their last digit.
        String[] expected = {"1st", "2nd", "3rd", "4th", "11th", "12th", "13th", "21st", "22nd", "23rd", "30th", "31st"};
        int[] days = {1, 2, 3, 4, 11, 12, 13, 21, 22, 23, 30, 31};
        for (int i = 0; i < days.length; i++) {
            assertEquals(expected[i], AppUtils.getDayWithSuffix(days[i]));
        }
        // The earning screen appends the month text straight after formatDay.
        assertEquals("2nd ", AppUtils.formatDay(2));
    }

    @Test
    public void theBasePriceDistanceFollowsThePriceInTheCityUnit() {
        Application app = RuntimeEnvironment.getApplication();
        // Unit flag 1 gives "km" and flag 0 gives "mi".
        String km = AppUtils.getDistanceUnit(app, 1);
        String mile = AppUtils.getDistanceUnit(app, 0);

        assertEquals("km", km);
        assertEquals("mi", mile);
        // The text starts with "/" and drops the decimal part of a whole value: 2.0 gives "/2 km"
        // and 2.5 gives "/2.5 mi". A distance of 0 gives an empty string.
        assertEquals("/2 km", AppUtils.formatDistance(2.0, km));
        assertEquals("/2.5 mi", AppUtils.formatDistance(2.5, mile));
        assertEquals("", AppUtils.formatDistance(0, km));
    }

    @Test
    public void countsAndRatesAreShortened() {
        assertEquals("99", AppUtils.formatCount(99));
        // Counts above 99 are capped, so 100 shows as "99+".
        assertEquals("99+", AppUtils.formatCount(100));
        // At most two decimals, with trailing zeros removed: 4.50 gives "4.5", and 4.666 rounds up
        // to "4.67".
        assertEquals("4.5", AppUtils.formatDecimal(4.50));
        assertEquals("4.67", AppUtils.formatDecimal(4.666));
    }
}
