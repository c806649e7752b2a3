package com.jalnoria.eber.driver.helpers;

import android.content.Context;
import android.content.res.Configuration;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MapStyleOptions;

/**
 * Day and night look of the maps: a dark map style while the app shows its night theme.
 */
public final class MapHelper {

    /** Dark map: dark land and water, muted roads and labels. */
    private static final String NIGHT_STYLE = "["
            + "{\"elementType\":\"geometry\",\"stylers\":[{\"color\":\"#242f3e\"}]},"
            + "{\"elementType\":\"labels.text.fill\",\"stylers\":[{\"color\":\"#746855\"}]},"
            + "{\"elementType\":\"labels.text.stroke\",\"stylers\":[{\"color\":\"#242f3e\"}]},"
            + "{\"featureType\":\"road\",\"elementType\":\"geometry\",\"stylers\":[{\"color\":\"#38414e\"}]},"
            + "{\"featureType\":\"road\",\"elementType\":\"geometry.stroke\",\"stylers\":[{\"color\":\"#212a37\"}]},"
            + "{\"featureType\":\"road\",\"elementType\":\"labels.text.fill\",\"stylers\":[{\"color\":\"#9ca5b3\"}]},"
            + "{\"featureType\":\"water\",\"elementType\":\"geometry\",\"stylers\":[{\"color\":\"#17263c\"}]},"
            + "{\"featureType\":\"water\",\"elementType\":\"labels.text.fill\",\"stylers\":[{\"color\":\"#515c6d\"}]}"
            + "]";

    private MapHelper() {
    }

    /** True while the app's configuration is in night mode. */
    public static boolean isNightMode(Context context) {
        // The mask keeps only the night bits. An undefined night mode counts as day.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Dark style at night, Google's default style by day. */
    public static void applyMapStyle(Context context, GoogleMap googleMap) {
        // A null style returns the map to its default, which clears the dark style when switching
        // back to day.
        googleMap.setMapStyle(isNightMode(context) ? new MapStyleOptions(NIGHT_STYLE) : null);
    }
}
