/*
 * Checks a Kalman filter that keeps one shared variance for latitude and longitude. The first fix
 * seeds the estimate. Each later fix first grows the variance by the squared constructor rate
 * times the elapsed seconds, then blends in with gain variance / (variance + accuracy²). A fix
 * older than the kept timestamp skips the growth step and does not replace that timestamp.
 */
package com.jalnoria.eber.driver.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LocationKalmanFilterTest {

    @Test
    public void firstMeasurementSeedsTheEstimate() {
        LocationKalmanFilter filter = new LocationKalmanFilter(3f);
        // Before any update the accuracy reads NaN, which marks that there is no estimate yet.
        assertTrue(Float.isNaN(filter.getAccuracy()));

        filter.update(31.95, 35.91, 0.2f, 1000L);

        assertEquals(31.95, filter.getLatitude(), 0);
        assertEquals(35.91, filter.getLongitude(), 0);
        assertEquals(1f, filter.getAccuracy(), 1e-6); // accuracy floored at 1 m
    }

    @Test
    public void laterMeasurementsAreWeightedByTheirAccuracyAndElapsedTime() {
        LocationKalmanFilter filter = new LocationKalmanFilter(3f);
        filter.update(0, 0, 4f, 0L);          // variance 16
        filter.update(1, 2, 4f, 2000L);       // predicted 16 + 9 * 2 = 34, gain 34 / 50

        double gain = 34.0 / 50.0;
        assertEquals(gain, filter.getLatitude(), 1e-6);
        assertEquals(2 * gain, filter.getLongitude(), 1e-6);
        // (1 - 0.68) × 34 = 10.88, so the expected accuracy is √10.88, about 3.30 m.
        assertEquals(Math.sqrt((1 - gain) * 34), filter.getAccuracy(), 1e-5);
    }

    @Test
    public void anOlderTimestampSkipsThePrediction() {
        LocationKalmanFilter filter = new LocationKalmanFilter(3f);
        filter.update(0, 0, 4f, 5000L);       // variance 16
        filter.update(1, 1, 4f, 4000L);       // no predict: gain 16 / 32
        // The older fix is blended with gain 0.5, which gives 0.5 and halves the variance to 8.
        // The kept timestamp stays at 5000 ms, and the next update measures its elapsed time from
        // there.
        assertEquals(0.5, filter.getLatitude(), 1e-9);

        filter.update(1, 1, 4f, 6000L);       // 1 s after the kept 5000 ms: 8 + 9 = 17, gain 17 / 33
        // 0.5 + 17/33 × 0.5 ≈ 0.758, so the estimate closes about half of its remaining gap to the
        // measured 1.
        assertEquals(0.5 + 17.0 / 33.0 * 0.5, filter.getLatitude(), 1e-6);
    }
}
