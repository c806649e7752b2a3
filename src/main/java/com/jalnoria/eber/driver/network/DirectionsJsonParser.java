package com.jalnoria.eber.driver.network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the routes of a Google Directions reply. Each route becomes a list of points in driving
 * order, taken from the encoded polylines of its legs' steps; each point is a map with "lat" and
 * "lng" as decimal strings.
 */
public class DirectionsJsonParser {

    /**
     * Throws JSONException when the reply has no routes, a route no legs, a leg no steps or a step
     * no polyline points. An empty routes array gives an empty list. Routes keep the reply's
     * order.
     */
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes = jObject.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            List<HashMap<String, String>> path = new ArrayList<>();
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            for (int j = 0; j < jLegs.length(); j++) {
                JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    for (double[] point : decodePolyline(polyline)) {
                        HashMap<String, String> hm = new HashMap<>();
                        hm.put("lat", Double.toString(point[0]));
                        hm.put("lng", Double.toString(point[1]));
                        path.add(hm);
                    }
                }
            }
            routes.add(path);
        }
        return routes;
    }

    /**
     * Decodes Google's encoded polyline format: each coordinate is the difference from the one
     * before, in 1e-5 degrees, zig-zag signed and written in 5-bit groups offset by 63.
     */
    private List<double[]> decodePolyline(String encoded) {
        List<double[]> points = new ArrayList<>();
        // lat and lng are never reset: each decoded pair is added to the point before.
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] result = new int[2];
            for (int c = 0; c < 2; c++) {
                int b, shift = 0, value = 0;
                do {
                    // A string that ends inside a group throws StringIndexOutOfBoundsException.
                    b = encoded.charAt(index++) - 63;
                    value |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // Zig-zag sign: value 4 gives 2, and value 3 gives ~1, that is -2.
                result[c] = (value & 1) != 0 ? ~(value >> 1) : (value >> 1);
            }
            lat += result[0];
            lng += result[1];
            // In 1e-5 degrees, 3850000 gives 38.5.
            points.add(new double[]{lat / 1E5, lng / 1E5});
        }
        return points;
    }
}
