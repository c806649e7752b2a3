package com.jalnoria.eber.driver.helpers;

import com.google.android.gms.maps.model.LatLng;

/**
 * Interpolates a fraction between two {@link LatLng} coordinates.
 * <p>
 * Implement this interface to provide custom interpolation logic
 * used when animating a marker between two geographic positions.
 * </p>
 *
 * <p>Implementations:</p>
 *
 * <ul>
 *     <li>Linear interpolation</li>
 *     <li>Linear interpolation across the 180th meridian</li>
 * </ul>
 */
public interface LatLngInterpolator {

    /**
     * Computes the point between {@code from} and {@code to} located
     * at the given {@code fraction}.
     *
     * @param fraction animation progress from {@code 0.0f} to {@code 1.0f}
     * @param from starting coordinate
     * @param to ending coordinate
     * @return interpolated coordinate
     */
    LatLng interpolate(
            float fraction,
            LatLng from,
            LatLng to
    );

    /**
     * Implementation that performs simple linear interpolation
     * on latitude and longitude values.
     *
     * <p>
     * This is suitable for short distances or visual marker animations.
     * </p>
     */
    class LinearLatLngInterpolator implements LatLngInterpolator {

        /**
         * {@inheritDoc}
         */
        @Override
        public LatLng interpolate(
                float fraction,
                LatLng from,
                LatLng to
        ) {
            double lat = (to.latitude - from.latitude) * fraction + from.latitude;
            double lng = (to.longitude - from.longitude) * fraction + from.longitude;
            return new LatLng(lat, lng);
        }
    }

    /**
     * Implementation that performs linear interpolation, reducing the
     * longitude delta so that it takes the shorter way across the
     * −180° / +180° boundary.
     */
    class SphericalLatLngInterpolator implements LatLngInterpolator {

        /**
         * {@inheritDoc}
         */
        @Override
        public LatLng interpolate(
                float fraction,
                LatLng from,
                LatLng to
        ) {
            double lat = (to.latitude - from.latitude) * fraction + from.latitude;
            double lngDelta = to.longitude - from.longitude;
            // Take the shortest path across the 180th meridian.
            if (Math.abs(lngDelta) > 180) {
                // Example: going from 170 to -170 gives a delta of -340, which becomes +20, so the
                // point crosses 180 instead of going round the globe.
                lngDelta -= Math.signum(lngDelta) * 360;
            }
            // The result can exceed 180 mid-animation; the LatLng constructor wraps longitude back
            // into range.
            double lng = lngDelta * fraction + from.longitude;
            return new LatLng(lat, lng);
        }
    }
}
