/*
 * Stand-in for the taxi backend: trips as the backend stand-in runs them. A trip's state moves
 * only as the calls move it: a rider's request (the stand-in's own call) goes to the nearest
 * online driver, who accepts or rejects it within 30 s; then coming, arrived, started, ended;
 * the fare is computed from the trip's distance and time and its type's prices; then payment,
 * the submitted invoice and the rider's rating. History and earnings are read from the trips.
 */
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

final class TripRoutes {
    static final int CANCELLATION_LIMIT = 3;
    static final int RESPOND_SECONDS = 30;
    private static final String[][] RIDERS = {{"Lina", "Haddad"}, {"Omar", "Nasser"}, {"Sara", "Khalil"}, {"Yousef", "Saleh"}};

    private final BackendServer b;
    private final Store s;

    TripRoutes(BackendServer backend) {
        this.b = backend;
        this.s = backend.store;
    }

    void register() {
        b.route("gettrips", r -> {
            Store.Provider p = b.auth(r);
            Store.Trip t = running(s, p);
            if (t != null && expire(t, b.now())) t = null;
            if (t != null && t.status == 0 && p.active != 1) t = null;
            if (t == null) return ok("message", "no trip", "is_trip_end", 0);
            return ok("message", "", "is_trip_end", t.status == 9 ? 1 : 0, "trip", Store.tripJson(t, b.now()),
                    "user", Store.userJson(t), "tripservice", Store.cityTypeJson(t.cityType));
        });
        b.route("respondstrip", r -> {
            Store.Provider p = b.auth(r);
            Store.Trip t = mine(r, p);
            if (expire(t, b.now()) || t.status != 0 || t.cancelled) return fail(BackendServer.TRIP_STATE);
            if ("1".equals(r.field("is_provider_accepted")) || "true".equals(r.field("is_provider_accepted"))) {
                t.status = 1;
                t.acceptedAt = b.now();
                return ok("message", "trip accepted", "is_provider_accepted", 1);
            }
            t.rejectedBy.add(p.id);
            t.provider = null;
            assign(b, t);
            return ok("message", "trip rejected", "is_provider_accepted", 0);
        });
        b.route("settripstatus", r -> {
            Store.Provider p = b.auth(r);
            Store.Trip t = mine(r, p);
            int next = (int) r.number("is_provider_status", -1);
            boolean allowed = !t.cancelled && ((t.status == 1 && (next == 2 || next == 4))
                    || (t.status == 2 && next == 4) || (t.status == 4 && next == 6));
            if (!allowed) return fail(BackendServer.TRIP_STATE);
            t.status = next;
            if (next == 4) t.arrivedAt = b.now();
            if (next == 6) {
                t.startedAt = b.now();
                double lat = r.number("latitude", Double.isNaN(p.lat) ? t.srcLat : p.lat);
                double lng = r.number("longitude", Double.isNaN(p.lng) ? t.srcLng : p.lng);
                t.path.add(new double[]{lat, lng, t.startedAt});
            }
            return ok("message", "", "is_provider_status", t.status, "trip", Store.tripJson(t, b.now()), "user", Store.userJson(t));
        });
        b.route("providergettripstatus", r -> {
            Store.Provider p = b.auth(r);
            Store.Trip t = mine(r, p);
            expire(t, b.now());
            return ok("message", "", "is_provider_status", t.status, "trip", Store.tripJson(t, b.now()),
                    "user", Store.userJson(t), "tripservice", Store.cityTypeJson(t.cityType));
        });
        b.route("completetrip", r -> {
            Store.Provider p = b.auth(r);
            Store.Trip t = mine(r, p);
            if (t.status != 6 || t.cancelled) return fail(BackendServer.TRIP_STATE);
            long now = b.now();
            if (r.field("latitude") != null && r.field("longitude") != null) {
                double lat = r.number("latitude", 0), lng = r.number("longitude", 0);
                t.path.add(new double[]{lat, lng, now});
                t.dstLat = lat;
                t.dstLng = lng;
                t.dstAddress = r.field("destination_address") != null && !r.field("destination_address").isEmpty()
                        ? r.field("destination_address") : MapsRoutes.address(s, lat, lng);
            }
            t.endedAt = now;
            measure(t, now);
            Store.price(t);
            t.status = 9;
            t.invoiceNumber = "INV-" + t.uniqueId;
            return ok("message", "trip completed", "is_trip_end", 1);
        });
        b.route("check_destination", r -> {
            Store.Provider p = b.auth(r);
            Store.Trip t = mine(r, p);
            if (Double.isNaN(t.dstLat)) return ok("message", "no destination");
            double lat = r.number("latitude", p.lat), lng = r.number("longitude", p.lng);
            if (Double.isNaN(lat) || Store.km(lat, lng, t.dstLat, t.dstLng) > 1.0) return fail(BackendServer.NOT_NEAR_DESTINATION);
            return ok("message", "at destination");
        });
        b.route("get_cancellation_limits", r -> {
            Store.Trip t = s.trips.get(r.any("tripId", "trip_id"));
            if (t == null || t.provider == null) return fail(BackendServer.NOT_FOUND);
            return ok("count", cancellationsToday(t.provider), "limit", CANCELLATION_LIMIT);
        });
        b.route("tripcancelbyprovider", r -> {
            Store.Provider p = b.auth(r);
            Store.Trip t = mine(r, p);
            if (t.cancelled || t.status < 1 || t.status > 4) return fail(BackendServer.TRIP_STATE);
            t.cancelled = true;
            t.cancelledByProvider = true;
            t.cancelReason = r.any("cancel_reason", "cancelReason", "reason") == null ? "" : r.any("cancel_reason", "cancelReason", "reason");
            p.cancellations.add(b.now());
            if (cancellationsToday(p) >= CANCELLATION_LIMIT) {
                p.blockReason = "cancellation_limit";
                p.blockUntil = startOfDay(b.now()) + 86_400_000L;
                p.active = 0;
            }
            return ok("message", "trip cancelled");
        });
        b.route("setgooglemappath", r -> {
            Store.Provider p = b.auth(r);
            Store.Trip t = mine(r, p);
            if (r.field("googlePathStartLocationToPickUpLocation") != null) {
                t.pathToPickup = r.field("googlePathStartLocationToPickUpLocation");
            }
            if (r.field("googlePickUpLocationToDestinationLocation") != null) {
                t.pathToDestination = r.field("googlePickUpLocationToDestinationLocation");
            }
            return ok("message", "path stored");
        });
        b.route("getgooglemappath", r -> {
            Store.Provider p = b.auth(r);
            Store.Trip t = mine(r, p);
            return ok("triplocation", Store.obj("_id", t.id, "tripID", t.id, "startTripToEndTripLocations", latLngs(t.path),
                    "googlePathStartLocationToPickUpLocation", t.pathToPickup,
                    "googlePickUpLocationToDestinationLocation", t.pathToDestination));
        });
        b.route("getproviderinvoice", r -> {
            Store.Provider p = b.auth(r);
            Store.Trip t = mine(r, p);
            if (t.status != 9) return fail(BackendServer.TRIP_STATE);
            return ok("message", "", "trip", Store.tripJson(t, b.now()), "tripservice", Store.cityTypeJson(t.cityType));
        });
        b.route("pay_payment", r -> {
            Store.Provider p = b.auth(r);
            Store.Trip t = mine(r, p);
            if (t.status != 9 || t.paid) return fail(BackendServer.TRIP_STATE);
            t.paid = true;
            if (t.paymentMode == 1) {
                t.cashPayment = t.total;
                p.wallet -= t.total - t.providerFees;    // the driver holds the cash and owes the service its share
            } else {
                t.cardPayment = t.total;
                p.wallet += t.providerFees;
            }
            return ok("message", "payment done", "payment_mode", t.paymentMode);
        });
        b.route("provider_submit_invoice", r -> {
            Store.Provider p = b.auth(r);
            Store.Trip t = mine(r, p);
            if (t.status != 9) return fail(BackendServer.TRIP_STATE);
            t.invoiceSubmitted = true;
            return ok("message", "invoice submitted");
        });
        b.route("providergiverating", r -> {
            Store.Provider p = b.auth(r);
            Store.Trip t = mine(r, p);
            int rating = (int) Math.round(r.number("rating", 0));
            if (t.status != 9 || t.providerRating > 0) return fail(BackendServer.TRIP_STATE);
            if (rating < 1 || rating > 5) return fail(BackendServer.MISSING_FIELD);
            t.providerRating = rating;
            t.providerReview = r.field("review") == null ? "" : r.field("review");
            return ok("message", "rating stored");
        });
        b.route("providerhistory", r -> {
            Store.Provider p = b.auth(r);
            long from = parseDay(r.field("start_date"), Long.MIN_VALUE);
            long to = r.field("end_date") == null ? Long.MAX_VALUE : parseDay(r.field("end_date"), Long.MAX_VALUE - 86_400_000L) + 86_400_000L;
            List<Store.Trip> done = new ArrayList<>();
            for (Store.Trip t : s.trips.values()) {
                boolean over = t.status == 9 || (t.cancelled && t.acceptedAt > 0);
                if (t.provider == p && over && t.createdAt >= from && t.createdAt < to) done.add(0, t);
            }
            if (done.isEmpty()) return fail(BackendServer.NOT_FOUND);
            int size = 10, page = Math.max(1, (int) r.number("page", 1));
            List<Object> list = new ArrayList<>();
            for (int i = (page - 1) * size; i < Math.min(done.size(), page * size); i++) list.add(Store.tripHistoryJson(done.get(i)));
            return ok("data", Store.obj("pages", (done.size() + size - 1) / size, "trips", list));
        });
        b.route("providertripdetail", r -> {
            Store.Provider p = b.auth(r);
            Store.Trip t = mine(r, p);
            return ok("message", "", "trip", Store.tripJson(t, b.now()), "tripservice", Store.cityTypeJson(t.cityType),
                    "user", Store.userJson(t), "startTripToEndTripLocations", latLngs(t.path));
        });
        b.route("get_provider_daily_earning_detail", r -> {
            Store.Provider p = b.auth(r);
            long from = parseDay(r.field("date"), startOfDay(b.now()));
            return earnings(p, from, from + 86_400_000L, "provider_day_earning");
        });
        b.route("get_provider_weekly_earning_detail", r -> {
            Store.Provider p = b.auth(r);
            long from = parseDay(r.any("start_date", "date"), startOfDay(b.now()) - 6 * 86_400_000L);
            long to = r.field("end_date") != null ? parseDay(r.field("end_date"), from) + 86_400_000L : from + 7 * 86_400_000L;
            return earnings(p, from, to, "provider_week_earning");
        });
    }

    /** The driver's trip that is not over: asked, running, or ended but its invoice not yet submitted. */
    static Store.Trip running(Store s, Store.Provider p) {
        Store.Trip found = null;
        for (Store.Trip t : s.trips.values()) {
            if (t.provider == p && !t.cancelled && !t.expired && !t.invoiceSubmitted) found = t;
        }
        return found;
    }

    private Store.Trip mine(Request r, Store.Provider p) throws BackendServer.Refused {
        Store.Trip t = s.trips.get(r.any("trip_id", "tripId"));
        if (t == null || t.provider != p) throw new BackendServer.Refused(BackendServer.NOT_FOUND);
        return t;
    }

    /** A request not answered in time goes to the next driver; true when it left this one. */
    private boolean expire(Store.Trip t, long now) {
        if (t.status != 0 || t.provider == null || now - t.assignedAt <= RESPOND_SECONDS * 1000L) return false;
        t.rejectedBy.add(t.provider.id);
        t.provider = null;
        assign(b, t);
        return true;
    }

    static String ask(BackendServer b, double srcLat, double srcLng, double dstLat, double dstLng) {
        Store s = b.store;
        Store.Trip t = new Store.Trip();
        t.id = s.newId();
        t.uniqueId = s.nextUniqueId++;
        String[] rider = RIDERS[Store.RANDOM.nextInt(RIDERS.length)];
        t.userId = s.newId();
        t.userFirstName = rider[0];
        t.userLastName = rider[1];
        t.userPhoneCode = "+962";
        t.userPhone = "79" + (1000000 + Store.RANDOM.nextInt(9000000));
        t.srcLat = srcLat;
        t.srcLng = srcLng;
        t.dstLat = dstLat;
        t.dstLng = dstLng;
        t.srcAddress = MapsRoutes.address(s, srcLat, srcLng);
        t.dstAddress = MapsRoutes.address(s, dstLat, dstLng);
        t.createdAt = b.now();
        if (!assign(b, t)) return null;
        s.trips.put(t.id, t);
        return t.id;
    }

    /** Gives the request to the nearest free online driver within 10 km who has not refused it. */
    static boolean assign(BackendServer b, Store.Trip t) {
        Store s = b.store;
        Store.Provider best = null;
        double bestKm = 10;
        for (Store.Provider p : s.providers.values()) {
            boolean free = p.active == 1 && p.approved == 1 && p.current != null && p.current.approved
                    && !Double.isNaN(p.lat) && running(s, p) == null && !t.rejectedBy.contains(p.id)
                    && (p.blockReason.isEmpty() || p.blockUntil <= b.now());
            double km = free ? Store.km(p.lat, p.lng, t.srcLat, t.srcLng) : Double.MAX_VALUE;
            if (km <= bestKm) {
                bestKm = km;
                best = p;
            }
        }
        if (best == null) return false;
        Store.City city = s.nearestCity(t.srcLat, t.srcLng, 60);
        if (city == null) city = best.city;
        Store.ServiceType type = null;
        for (Store.ServiceType st : s.serviceTypes) {
            if (type == null && Boolean.TRUE.equals(best.typeSettings.get(st.id))) type = st;
        }
        t.cityType = s.cityType(city, type == null ? s.serviceTypes.get(0) : type);
        t.provider = best;
        t.status = 0;
        t.assignedAt = b.now();
        return true;
    }

    /** The trip's distance along its points (or straight from pickup to drop-off) and its minutes since the start. */
    static void measure(Store.Trip t, long now) {
        double km = 0;
        for (int i = 1; i < t.path.size(); i++) {
            double[] a = t.path.get(i - 1), c = t.path.get(i);
            km += Store.km(a[0], a[1], c[0], c[1]);
        }
        if (t.path.size() < 2 && !Double.isNaN(t.dstLat)) km = Store.km(t.srcLat, t.srcLng, t.dstLat, t.dstLng);
        t.distance = km;
        t.timeMinutes = t.startedAt == 0 ? 0 : (int) Math.ceil((now - t.startedAt) / 60000.0);
    }

    private static List<Object> latLngs(List<double[]> points) {
        List<Object> list = new ArrayList<>();
        for (double[] q : points) list.add(List.of(q[0], q[1]));
        return list;
    }

    private int cancellationsToday(Store.Provider p) {
        long day = startOfDay(b.now());
        int n = 0;
        for (long at : p.cancellations) if (at >= day) n++;
        return n;
    }

    static long startOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The start of the day a date names, in whichever of the usual forms it comes. */
    static long parseDay(String date, long otherwise) {
        if (date == null || date.isEmpty()) return otherwise;
        for (String pattern : new String[]{"yyyy-MM-dd", "dd/MM/yyyy", "MM/dd/yyyy", "dd-MM-yyyy", "dd MMM yyyy"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(pattern, java.util.Locale.US);
                f.setLenient(false);
                Date d = f.parse(date);
                return startOfDay(d.getTime());
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        try {
            return startOfDay(Long.parseLong(date));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The driver's trips ended in [from, to) and their sums under summaryName; service_total is what the driver earned. */
    private Map<String, Object> earnings(Store.Provider p, long from, long to, String summaryName) {
        List<Object> trips = new ArrayList<>();
        double total = 0, fees = 0, cash = 0, card = 0, km = 0;
        int minutes = 0;
        for (Store.Trip t : s.trips.values()) {
            if (t.provider != p || t.status != 9 || t.endedAt < from || t.endedAt >= to) continue;
            total += t.total;
            fees += t.providerFees;
            cash += t.cashPayment;
            card += t.cardPayment;
            km += t.distance;
            minutes += t.timeMinutes;
            trips.add(Store.obj("_id", t.id, "unique_id", t.uniqueId, "total", t.total, "provider_service_fees", t.providerFees,
                    "payment_mode", t.paymentMode, "total_distance", Store.round2(t.distance), "total_time", t.timeMinutes,
                    "user_create_time", Store.isoTime(t.createdAt)));
        }
        Map<String, Object> summary = Store.obj("total_trips", trips.size(), "total_distance", Store.round2(km),
                "total_time", minutes, "total", Store.round2(total), "service_total", Store.round2(fees),
                "admin_fees", Store.round2(total - fees), "cash_payment", Store.round2(cash), "card_payment", Store.round2(card),
                "pay_to_provider", Store.round2(fees - cash));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        return ok("message", "", "currency", p.country == null ? "" : p.country.currencySign, "trips", trips,
                summaryName, summary, "start_date", f.format(new Date(from)), "end_date", f.format(new Date(to - 1)));
    }
}
