/*
 * Checks that DirectionsJsonParser walks the routes, legs and steps of a directions reply. It
 * decodes each step's encoded polyline and joins the points of all steps into one path per route.
 * Each point is a map holding lat and lng as strings.
 */
package com.jalnoria.eber.driver.network;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;

public class DirectionsJsonParserTest {

    @Test
    public void decodesEveryStepOfARouteInOrder() throws Exception {
        // Google's documented sample polyline (38.5,-120.2), (40.7,-120.95), (43.252,-126.453),
        // split over two steps; the second step starts again from an absolute position.
        JSONObject reply = new JSONObject("{\"routes\":[{\"legs\":[{\"steps\":["
                + "{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC\"}},"
                + "{\"polyline\":{\"points\":\"_t~fGfzxbW\"}}]}]}]}");

        // parse returns one list of points per route, and this reply has a single route.
        List<List<HashMap<String, String>>> routes = new DirectionsJsonParser().parse(reply);

        assertEquals(1, routes.size());
        List<HashMap<String, String>> path = routes.get(0);
        // Three points in one path show the two steps were joined in order: the first two points
        // come from the first step, and path.get(2) from the second.
        assertEquals(3, path.size());
        assertEquals(38.5, Double.parseDouble(path.get(0).get("lat")), 1e-9);
        assertEquals(-120.2, Double.parseDouble(path.get(0).get("lng")), 1e-9);
        assertEquals(40.7, Double.parseDouble(path.get(1).get("lat")), 1e-9);
        assertEquals(43.252, Double.parseDouble(path.get(2).get("lat")), 1e-9);
        assertEquals(-126.453, Double.parseDouble(path.get(2).get("lng")), 1e-9);
    }
}
