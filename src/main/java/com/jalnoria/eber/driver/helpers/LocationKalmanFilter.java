package com.jalnoria.eber.driver.helpers;

/**
 * Lightweight Kalman filter for GPS coordinate smoothing.
 *
 * Reduces jitter in raw GPS updates by fusing incoming measurements with
 * the current estimate. The gain adapts to both the reported GPS accuracy
 * and the elapsed time since the last update.
 *
 * Typical usage:
 *
 *   LocationKalmanFilter kf = new LocationKalmanFilter(processNoise);
 *
 *   // On each GPS update:
 *   kf.update(lat, lng, accuracyMeters, timestampMs);
 *   double smoothLat = kf.getLatitude();
 *   double smoothLng = kf.getLongitude();
 */
public class LocationKalmanFilter {

    /** Process noise – higher = trust prediction less, trust GPS more. */
    private float processNoise;

    /** Current filtered latitude. */
    private double latitude;

    /** Current filtered longitude. */
    private double longitude;

    /** Current estimate variance (uncertainty). */
    private float variance;

    /** Timestamp of the last filtered update (ms). */
    private long timestampMs;

    /**
     * Creates a new Kalman filter.
     *
     * @param processNoise expected motion noise.
     */
    public LocationKalmanFilter(float processNoise) {
        this.processNoise = processNoise;
        // A negative variance marks the filter as not yet seeded; update uses it to detect the
        // first measurement.
        this.variance = -1f; // uninitialised sentinel
    }

    /**
     * Returns the current estimated horizontal accuracy in metres.
     * Derived from the Kalman uncertainty.
     */
    public float getAccuracy() {
        // Before the first update, the variance is -1 and this returns NaN.
        return (float) Math.sqrt(variance);
    }

    /**
     * Feed a new raw GPS measurement into the filter.
     *
     * @param rawLat          raw latitude from GPS
     * @param rawLng          raw longitude from GPS
     * @param accuracyMeters  horizontal accuracy reported by GPS (metres).
     *                        Values below 1 m are raised to 1 m.
     * @param timestampMs     the GPS timestamp of this measurement (ms since epoch)
     */
    public void update(double rawLat, double rawLng, float accuracyMeters, long timestampMs) {
        // The 1 m floor keeps the gain denominator above zero even with zero accuracy.
        float accuracy = Math.max(accuracyMeters, 1f);

        // ── First measurement: initialise state ──────────────────────
        if (this.variance < 0) {
            this.timestampMs = timestampMs;
            this.latitude  = rawLat;
            this.longitude = rawLng;
            this.variance  = accuracy * accuracy; // initial variance ≈ accuracy²
            return;
        }

        // ── Predict step ─────────────────────────────────────────────
        long deltaMs = timestampMs - this.timestampMs;
        // Out-of-order or repeated timestamps skip the predict step and keep the earlier
        // timestamp, so time never moves backwards.
        if (deltaMs > 0) {
            // Example: processNoise 3 and 2000 ms elapsed adds 3 × 3 × 2 = 18 to the variance.
            float deltaSeconds = deltaMs / 1000f;

            // Add process noise to variance
            this.variance = this.variance + (processNoise * processNoise * deltaSeconds);
            this.timestampMs = timestampMs;
        }
        float predictedVariance = this.variance;

        // ── Update step ─────────────────────────────────────────────
        float kalmanGain = predictedVariance / (predictedVariance + (accuracy * accuracy));

        this.latitude  = this.latitude  + kalmanGain * (rawLat - this.latitude);
        this.longitude = this.longitude + kalmanGain * (rawLng - this.longitude);
        this.variance  = (1f - kalmanGain) * predictedVariance;
    }

    /** Returns the smoothed latitude. */
    public double getLatitude()  { return latitude;  }

    /** Returns the smoothed longitude. */
    public double getLongitude() { return longitude; }
}
