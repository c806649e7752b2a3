/*
 * Stand-in for the taxi backend: Google's web APIs that the app calls (geocode, directions,
 * distance matrix), served by the backend stand-in under ".../api/<name>/json" from the points
 * they are given: addresses from its own cities, a straight route and its length, 30 km/h.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class MapsRoutes {
    private static final double KM_PER_HOUR = 30;

    private final BackendServer b;
    private final Store s;

    MapsRoutes(BackendServer backend) {
        this.b = backend;
        this.s = backend.store;
    }

    void register() {
        b.googleRoute("api/geocode/json", r -> {
            double[] point = latLng(r.field("latlng"));
            Store.City city = point == null ? s.findCity(r.field("address")) : s.nearestCity(point[0], point[1], 60);
            if (city == null) return Store.obj("results", List.of(), "status", "ZERO_RESULTS");
            if (point == null) point = new double[]{city.lat, city.lng};
            List<Object> components = List.of(
                    Store.obj("long_name", street(point[0], point[1]), "short_name", street(point[0], point[1]), "types", List.of("route")),
                    Store.obj("long_name", city.name, "short_name", city.name, "types", List.of("locality", "political")),
                    Store.obj("long_name", city.name, "short_name", city.name, "types", List.of("administrative_area_level_2", "political")),
                    Store.obj("long_name", city.adminArea, "short_name", city.adminArea, "types", List.of("administrative_area_level_1", "political")),
                    Store.obj("long_name", city.country.name, "short_name", city.country.alpha2, "types", List.of("country", "political")));
            Map<String, Object> result = Store.obj("address_components", components,
                    "formatted_address", address(s, point[0], point[1]),
                    "geometry", Store.obj("location", Store.obj("lat", point[0], "lng", point[1]), "location_type", "APPROXIMATE"),
                    "place_id", "local-" + city.id, "types", List.of("route"));
            return Store.obj("results", List.of(result), "status", "OK");
        });
        b.googleRoute("api/directions/json", r -> {
            // Google's Directions API also takes addresses and place ids, but here only "lat,lng"
            // text is read and anything else gives NOT_FOUND.
            double[] from = latLng(r.field("origin")), to = latLng(r.field("destination"));
            if (from == null || to == null) return Store.obj("routes", List.of(), "status", "NOT_FOUND");
            List<double[]> line = new ArrayList<>();
            // The route is a straight line of eleven evenly spaced points rather than roads. Its
            // distance is the great-circle length, and its duration is that length at a fixed 30
            // km/h with no traffic.
            for (int i = 0; i <= 10; i++) {
                line.add(new double[]{from[0] + (to[0] - from[0]) * i / 10, from[1] + (to[1] - from[1]) * i / 10});
            }
            String points = encode(line);
            double km = Store.km(from[0], from[1], to[0], to[1]);
            Map<String, Object> distance = distance(km), duration = duration(km);
            Map<String, Object> start = Store.obj("lat", from[0], "lng", from[1]), end = Store.obj("lat", to[0], "lng", to[1]);
            Map<String, Object> step = Store.obj("distance", distance, "duration", duration, "start_location", start,
                    "end_location", end, "polyline", Store.obj("points", points), "travel_mode", "DRIVING",
                    "html_instructions", "Head to " + address(s, to[0], to[1]));
            Map<String, Object> leg = Store.obj("distance", distance, "duration", duration,
                    "start_address", address(s, from[0], from[1]), "end_address", address(s, to[0], to[1]),
                    "start_location", start, "end_location", end, "steps", List.of(step));
            Map<String, Object> route = Store.obj("legs", List.of(leg), "overview_polyline", Store.obj("points", points),
                    "summary", "straight", "bounds", Store.obj(
                            "northeast", Store.obj("lat", Math.max(from[0], to[0]), "lng", Math.max(from[1], to[1])),
                            "southwest", Store.obj("lat", Math.min(from[0], to[0]), "lng", Math.min(from[1], to[1]))));
            return Store.obj("geocoded_waypoints", List.of(), "routes", List.of(route), "status", "OK");
        });
        b.googleRoute("api/distancematrix/json", r -> {
            // As in directions, only "lat,lng" entries are read. Where Google would geocode any
            // other origin or destination, here it gives a NOT_FOUND element and an empty address.
            String[] origins = r.field("origins") == null ? new String[0] : r.field("origins").split("\\|");
            String[] destinations = r.field("destinations") == null ? new String[0] : r.field("destinations").split("\\|");
            List<Object> rows = new ArrayList<>(), originAddresses = new ArrayList<>(), destinationAddresses = new ArrayList<>();
            for (String d : destinations) {
                double[] to = latLng(d);
                destinationAddresses.add(to == null ? "" : address(s, to[0], to[1]));
            }
            for (String o : origins) {
                double[] from = latLng(o);
                originAddresses.add(from == null ? "" : address(s, from[0], from[1]));
                List<Object> elements = new ArrayList<>();
                for (String d : destinations) {
                    double[] to = latLng(d);
                    if (from == null || to == null) {
                        elements.add(Store.obj("status", "NOT_FOUND"));
                    } else {
                        double km = Store.km(from[0], from[1], to[0], to[1]);
                        elements.add(Store.obj("distance", distance(km), "duration", duration(km), "status", "OK"));
                    }
                }
                rows.add(Store.obj("elements", elements));
            }
            return Store.obj("destination_addresses", destinationAddresses, "origin_addresses", originAddresses,
                    "rows", rows, "status", origins.length == 0 || destinations.length == 0 ? "INVALID_REQUEST" : "OK");
        });
    }

    /** A street address for the point from the stand-in's own cities, or the point itself far from them. */
    static String address(Store s, double lat, double lng) {
        Store.City city = s.nearestCity(lat, lng, 60);
        if (city == null) return String.format(java.util.Locale.US, "%.5f,%.5f", lat, lng);
        return street(lat, lng) + ", " + city.name + ", " + city.country.name;
    }

    private static String street(double lat, double lng) {
        return "Street " + (Math.abs(Math.round(lat * 1000) * 31 + Math.round(lng * 1000)) % 99 + 1);
    }

    private static double[] latLng(String text) {
        if (text == null) return null;
        String[] parts = text.split(",");
        if (parts.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, Object> distance(double km) {
        return Store.obj("text", String.format(java.util.Locale.US, "%.1f km", km), "value", Math.round(km * 1000));
    }

    private static Map<String, Object> duration(double km) {
        long seconds = Math.round(km / KM_PER_HOUR * 3600);
        return Store.obj("text", Math.max(1, Math.round(seconds / 60.0)) + " mins", "value", seconds);
    }

    /** Google's encoded polyline of the points. */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long v, StringBuilder out) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
