/*
 * Stand-in for the taxi backend: the driver's own state as the backend stand-in serves it:
 * profile and city, vehicles and their documents, service types and the driver's type settings,
 * the city's types and prices, the driver's documents, going online or offline, reported
 * locations, the heat map, the wallet (scratch cards), banks, notifications and device tokens.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

final class DriverRoutes {
    private final BackendServer b;
    private final Store s;

    DriverRoutes(BackendServer backend) {
        this.b = backend;
        this.s = backend.store;
    }

    void register() {
        b.route("get_provider_info", r -> {
            Store.Provider p = b.auth(r);
            if (!p.blockReason.isEmpty() && p.blockUntil <= b.now()) p.blockReason = "";
            Map<String, Object> provider = s.providerJson(p);
            if (!p.blockReason.isEmpty()) provider.put("is_approved", 0);   // not approved while a block lasts
            return ok("provider", provider, "is_document_uploaded", s.documentsUploaded(p),
                    "is_vehicle_document_uploaded", s.vehicleDocumentsUploaded(p.current));
        });
        b.route("update_provider_city", r -> {
            Store.Provider p = b.auth(r);
            Store.City city = s.findCity(r.field("city_id"));
            if (city == null) return fail(BackendServer.NO_BUSINESS_CITY);
            p.city = city;
            p.country = city.country;
            return ok("message", "city changed", "data", s.providerJson(p));
        });
        b.route("get_provider_vehicle_list", r -> {
            Store.Provider p = b.auth(r);
            if (p.vehicles.isEmpty()) return fail(BackendServer.NO_VEHICLE);
            List<Object> list = new ArrayList<>();
            for (Store.Vehicle v : p.vehicles) list.add(s.vehicleJson(p, v));
            return ok("message", "", "data", list);
        });
        b.route("change_current_vehicle", r -> {
            Store.Provider p = b.auth(r);
            Store.Vehicle v = vehicle(p, r.field("vehicle_id"));
            if (TripRoutes.running(s, p) != null) return fail(BackendServer.TRIP_STATE);
            p.current = v;
            return ok("message", "vehicle changed");
        });
        b.route("get_provider_vehicle_detail", r -> {
            Store.Provider p = b.auth(r);
            Store.Vehicle v = vehicle(p, r.field("vehicle_id"));
            return ok("message", "", "data", Store.obj("vehicle_detail", s.vehicleJson(p, v), "document_list", s.vehicleDocumentsJson(v)));
        });
        b.route("provider_add_vehicle", r -> {
            Store.Provider p = b.auth(r);
            BackendServer.require(r, "vehicle_name", "plate_no", "model", "color", "passing_year");
            Store.Vehicle v = newVehicle(b, p, r.field("vehicle_name"), r.field("plate_no"), r.field("model"),
                    r.field("color"), r.field("passing_year"), r.list("accessibility[]"));
            return ok("message", "vehicle added", "data", Store.obj("vehicle_detail", s.vehicleJson(p, v), "document_list", s.vehicleDocumentsJson(v)));
        });
        b.route("provider_update_vehicle_detail", r -> {
            Store.Provider p = b.auth(r);
            Store.Vehicle v = vehicle(p, r.field("vehicle_id"));
            BackendServer.require(r, "vehicle_name", "plate_no", "model", "color", "passing_year");
            v.name = r.field("vehicle_name");
            v.plate = r.field("plate_no");
            v.model = r.field("model");
            v.color = r.field("color");
            v.year = r.field("passing_year");
            v.accessibility = new ArrayList<>(r.list("accessibility[]"));
            return ok("message", "vehicle updated", "data", s.vehicleJson(p, v));
        });
        b.route("upload_vehicle_document", r -> {
            Store.Provider p = b.auth(r);
            Store.Vehicle v = vehicle(p, r.field("vehicle_id"));
            Store.DocType d = s.findDocType(r.field("document_id"));
            if (d == null || !d.forVehicle) return fail(BackendServer.NOT_FOUND);
            Object refused = store(r, d, v.docs, "vehicle_" + v.id);
            return refused != null ? refused : ok("message", "document uploaded", "data", Store.documentJson(d, v.docs.get(d.id)));
        });
        b.route("get_type_list", r -> {
            List<Object> list = new ArrayList<>();
            for (Store.ServiceType t : s.serviceTypes) list.add(Store.serviceTypeJson(t));
            return ok("message", "", "data", list);
        });
        b.route("get_provider_type_settings", r -> {
            String token = r.field("token");
            if (token == null && r.path.startsWith("get_provider_type_settings/")) {
                token = r.path.substring("get_provider_type_settings/".length());
            }
            Store.Provider p = b.session(token);
            if (p == null) return fail(BackendServer.INVALID_TOKEN);
            return ok("message", "", "data", p.typeSettings);
        });
        b.route("update_provider_type_settings", r -> {
            Store.Provider p = b.auth(r);
            if (s.findServiceType(r.field("type_id")) == null) return fail(BackendServer.NOT_FOUND);
            p.typeSettings.put(r.field("type_id"), Boolean.parseBoolean(r.field("value")) || "1".equals(r.field("value")));
            return ok("message", "", "data", p.typeSettings);
        });
        b.route("typelist_selectedcountrycity", r -> {
            b.auth(r);
            Store.Country country = s.findCountry(r.field("country"));
            Store.City city = s.findCity(r.field("city"));
            if (city == null) city = s.findCity(r.field("subAdminCity"));
            if (city == null) city = s.nearestCity(r.number("latitude", 0), r.number("longitude", 0), 40);
            if (country == null && city != null) country = city.country;
            if (country == null) return fail(BackendServer.NO_BUSINESS_COUNTRY);
            if (city == null || city.country != country) return fail(BackendServer.NO_BUSINESS_CITY);
            List<Object> types = new ArrayList<>();
            for (Store.CityType ct : s.cityTypes) if (ct.city == city) types.add(Store.cityTypeJson(ct));
            return ok("message", "", "server_time", Store.isoTime(b.now()), "currency", country.currencySign,
                    "city_detail", Store.cityDetailJson(city), "citytypes", types);
        });
        b.route("getproviderdocument", r -> {
            Store.Provider p = b.auth(r);
            List<Object> list = new ArrayList<>();
            for (Store.DocType d : s.docTypes) if (!d.forVehicle) list.add(Store.documentJson(d, p.docs.get(d.id)));
            return ok("message", "", "documents", list);
        });
        b.route("uploaddocument", r -> {
            Store.Provider p = b.auth(r);
            Store.DocType d = s.findDocType(r.field("document_id"));
            if (d == null || d.forVehicle) return fail(BackendServer.NOT_FOUND);
            Object refused = store(r, d, p.docs, "provider_" + p.id);
            if (refused != null) return refused;
            Map<String, Object> reply = ok("message", "document uploaded");
            reply.putAll(Store.documentJson(d, p.docs.get(d.id)));
            return reply;
        });
        b.route("togglestate", r -> {
            Store.Provider p = b.auth(r);
            boolean online = "1".equals(r.field("is_active")) || "true".equals(r.field("is_active"));
            if (online) {
                if (!p.blockReason.isEmpty() && p.blockUntil > b.now()) return fail(BackendServer.BLOCKED);
                if (p.approved != 1) return fail(BackendServer.NOT_APPROVED);
                if (p.current == null) return fail(BackendServer.NO_VEHICLE);
                if (!p.current.approved) return fail(BackendServer.NOT_APPROVED);
            }
            p.active = online ? 1 : 0;
            return ok("message", online ? "online" : "offline", "is_active", p.active);
        });
        b.route("provider_location", r -> {
            Store.Provider p = b.auth(r);
            List<double[]> points = new ArrayList<>();
            JsonElement location = r.jsonField("location");
            if (location != null && location.isJsonArray()) {
                for (JsonElement e : location.getAsJsonArray()) {
                    if (!e.isJsonArray() || e.getAsJsonArray().size() < 2) continue;
                    JsonArray a = e.getAsJsonArray();
                    points.add(new double[]{a.get(0).getAsDouble(), a.get(1).getAsDouble(),
                            a.size() > 2 ? a.get(2).getAsDouble() : b.now()});
                }
            }
            if (points.isEmpty() && r.field("latitude") != null && r.field("longitude") != null) {
                points.add(new double[]{r.number("latitude", 0), r.number("longitude", 0), b.now()});
            }
            if (points.isEmpty()) return fail(BackendServer.MISSING_FIELD);
            Store.Trip trip = s.trips.get(r.field("trip_id"));
            p.lastLocationTripId = r.field("trip_id");
            for (double[] point : points) {
                if (addPoint(p, point[0], point[1], (long) point[2]) && trip != null && trip.provider == p && trip.status == 6) {
                    trip.path.add(point);
                }
            }
            p.bearing = r.number("bearing", p.bearing);
            int uniqueId = (int) r.number("location_unique_id", 0);
            p.locationUniqueId = uniqueId;
            Map<String, Object> reply = ok("message", "location stored", "location_unique_id", uniqueId);
            if (trip != null && trip.provider == p && trip.status == 6) {
                TripRoutes.measure(trip, b.now());
                reply.put("total_distance", Store.round2(trip.distance));
                reply.put("total_time", trip.timeMinutes);
            }
            return reply;
        });
        b.route("provider_heat_map", r -> {
            Store.Provider p = b.auth(r);
            long now = b.now();
            List<Object> list = new ArrayList<>();
            for (Store.Trip t : s.trips.values()) {
                if (now - t.createdAt < 86_400_000L && near(p, t.srcLat, t.srcLng)) {
                    list.add(Store.obj("sourceLocation", List.of(t.srcLat, t.srcLng)));
                }
            }
            for (Store.Provider other : s.providers.values()) {
                if (other == p) continue;
                for (double[] point : other.points) {
                    if (now - point[2] < 3_600_000L && near(p, point[0], point[1])) {
                        list.add(Store.obj("sourceLocation", List.of(point[0], point[1])));
                    }
                }
            }
            return ok("message", "", "pickup_locations", list);
        });
        b.route("use_scratch", r -> {
            Store.Provider p = b.auth(r);
            String code = r.field("scratch_card_code") == null ? "" : r.field("scratch_card_code").replace("-", "");
            Double amount = s.scratchCards.remove(code);
            if (amount == null) return fail(BackendServer.WRONG_CARD);
            p.wallet += amount;
            return ok("message", "wallet topped up", "wallet", Store.round2(p.wallet));
        });
        b.route("banks", r -> {
            Store.Country c = s.findCountry(r.path.substring(r.path.indexOf('/') + 1));
            if (c == null) return b.status(404, fail(BackendServer.NO_BUSINESS_COUNTRY));
            List<Object> list = new ArrayList<>();
            for (String[] bank : c.banks) list.add(Store.obj("name", bank[0], "account_number", bank[1]));
            return list;
        });
        b.route("notifications/update_device_token", r -> {
            Store.Provider p = b.session(r.field("token"));
            if (p == null) return fail(BackendServer.INVALID_TOKEN);
            String deviceToken = r.field("device_token") == null ? "" : r.field("device_token");
            // serverTopicList: the topics the driver belongs in; fcmTopicList: those the token is
            // already subscribed to (none for a new token), which the app leaves when not in the first.
            List<String> topics = new ArrayList<>(List.of("provider"));
            if (p.country != null) topics.add("provider_" + p.country.alpha2.toLowerCase());
            topics.add("provider_" + p.id);
            List<String> fcm = deviceToken.equals(p.deviceToken) ? topics : List.of();
            p.deviceToken = deviceToken;
            return ok("message", "device token stored", "data",
                    Store.obj("fcmTopicList", fcm, "serverTopicList", topics));
        });
        b.route("notifications/history/unread_count", r -> {
            Store.Provider p = b.session(r.field("token"));
            if (p == null) return b.status(401, fail(BackendServer.INVALID_TOKEN));
            int count = 0;
            for (Store.Notification n : s.notifications) if (n.providerId.equals(p.id) && !n.read) count++;
            return Store.obj("count", count);
        });
        b.route("notifications/history/page", r -> {
            Store.Provider p = b.session(r.field("token"));
            if (p == null) return b.status(401, fail(BackendServer.INVALID_TOKEN));
            List<Store.Notification> mine = new ArrayList<>();
            for (Store.Notification n : s.notifications) if (n.providerId.equals(p.id)) mine.add(0, n);   // newest first
            int limit = Math.max(1, (int) r.number("limit", 20));
            int page = Math.max(0, (int) r.number("pageNumber", 0));
            List<Object> results = new ArrayList<>();
            for (int i = page * limit; i < Math.min(mine.size(), (page + 1) * limit); i++) {
                results.add(Store.notificationJson(mine.get(i)));
            }
            return Store.obj("results", results, "totalCount", mine.size(), "pagesCount", (mine.size() + limit - 1) / limit);
        });
        b.route("notifications/history/item", r -> {
            Store.Provider p = b.session(r.field("token"));
            if (p == null) return b.status(401, fail(BackendServer.INVALID_TOKEN));
            for (Store.Notification n : s.notifications) {
                if (n.id.equals(r.field("notificationId")) && n.providerId.equals(p.id)) {
                    Map<String, Object> reply = Store.notificationJson(n);   // as it was: read from now on
                    n.read = true;
                    return reply;
                }
            }
            return b.status(404, fail(BackendServer.NOT_FOUND));
        });
    }

    private boolean near(Store.Provider p, double lat, double lng) {
        return Double.isNaN(p.lat) || Store.km(p.lat, p.lng, lat, lng) <= 30;
    }

    /** Stores a reported point as the driver's position; a point already stored (a resent batch) is not added twice. */
    static boolean addPoint(Store.Provider p, double lat, double lng, long time) {
        for (int i = p.points.size() - 1; i >= 0 && i >= p.points.size() - 200; i--) {
            double[] q = p.points.get(i);
            if (q[2] == time && q[0] == lat && q[1] == lng) return false;
        }
        p.points.add(new double[]{lat, lng, time});
        double[] latest = p.points.get(0);
        for (double[] q : p.points) if (q[2] >= latest[2]) latest = q;
        p.lat = latest[0];
        p.lng = latest[1];
        return true;
    }

    static Store.Vehicle newVehicle(BackendServer b, Store.Provider p, String name, String plate, String model,
                                    String color, String year, List<String> accessibility) {
        Store.Vehicle v = new Store.Vehicle();
        v.id = b.store.newId();
        v.name = name;
        v.plate = plate;
        v.model = model;
        v.color = color;
        v.year = year;
        v.accessibility = new ArrayList<>(accessibility);
        p.vehicles.add(v);
        if (p.current == null) p.current = v;
        return v;
    }

    private Store.Vehicle vehicle(Store.Provider p, String id) throws BackendServer.Refused {
        for (Store.Vehicle v : p.vehicles) if (v.id.equals(id)) return v;
        throw new BackendServer.Refused(BackendServer.NOT_FOUND);
    }

    /** Stores an uploaded document (picture, number, expiry date) or answers the refusal. */
    private Object store(Request r, Store.DocType d, Map<String, Store.Upload> docs, String owner) {
        String number = r.field("unique_code"), expiry = r.field("expired_date");
        Store.Upload before = docs.get(d.id);
        if (d.hasNumber && (number == null || number.trim().isEmpty() || number.equals("null"))) return fail(BackendServer.MISSING_FIELD);
        if (d.hasExpiry && (expiry == null || expiry.trim().isEmpty() || expiry.equals("null"))) return fail(BackendServer.MISSING_FIELD);
        if (r.files.isEmpty() && before == null) return fail(BackendServer.MISSING_FIELD);
        Store.Upload u = new Store.Upload();
        u.number = d.hasNumber ? number : "";
        u.expiry = d.hasExpiry ? expiry : "";
        if (r.files.isEmpty()) {
            u.picture = before.picture;
        } else {
            u.picture = owner + "_" + d.id + "_" + Store.randomHex(4) + ".jpg";
            s.files.put(u.picture, r.files.values().iterator().next());
        }
        docs.put(d.id, u);
        return null;
    }
}
