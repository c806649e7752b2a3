/*
 * Stand-in for the taxi backend, which can't be had here: a small working replacement that serves
 * the endpoints the app calls on 127.0.0.1 with the JDK's HTTP server and keeps everything in
 * memory. Refusals answer as the backend does: HTTP 200 with "success": false and an
 * "error_code" (see the codes below); replies whose model has no success flag refuse with an HTTP
 * status instead. Its public methods are the calls of the other sides (the rider, the admin, a
 * test): add an account, read the code it sent, approve a driver, ask for a trip, and so on.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    // error codes of the refusals
    static final int NOT_FOUND = 404;
    static final int NO_VEHICLE = 411;
    static final int NOT_REGISTERED = 412;
    static final int WRONG_PASSWORD = 413;
    static final int WRONG_CODE = 414;
    static final int NOT_APPROVED = 420;
    static final int TRIP_STATE = 422;
    static final int WRONG_CARD = 423;
    static final int MISSING_FIELD = 424;
    static final int BLOCKED = 425;
    static final int NOT_NEAR_DESTINATION = 426;
    static final int INVALID_TOKEN = 451;
    static final int PHONE_REGISTERED = 456;
    static final int NO_BUSINESS_COUNTRY = 1001;
    static final int NO_BUSINESS_CITY = 1002;
    static final int TRY_LATER = 40900;

    /** A reply other than a JSON object with HTTP 200. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    interface Route {
        Object handle(Request request) throws Exception;
    }

    /** A refusal of a call whose token (or provider id) does not match a session. */
    static final class Refused extends Exception {
        final int code;

        Refused(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private final List<String> googleSuffixes = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;
    private long clockOffset;
    private int port;

    public BackendServer() {
        new AccountRoutes(this).register();
        new DriverRoutes(this).register();
        new TripRoutes(this).register();
        new MapsRoutes(this).register();
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Google's web APIs live under ".../api/<name>/json" of whatever base URL the app uses for them. */
    void googleRoute(String suffix, Route route) {
        googleSuffixes.add(suffix);
        routes.put(suffix, route);
    }

    // ---- start and stop ----

    /** Starts a stand-in on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer();
        backend.listen(port);
        return backend;
    }

    /** Serves on the port (0: a free one); after stop(), listen(port()) serves again with the same state. */
    public synchronized void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.port = server.getAddress().getPort();
        store.filesUrl = url() + "files/";
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int port() {
        return port;
    }

    /** The base URL of the backend, ending in "/" as Retrofit wants it. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The base URL the app's Google web API calls (geocode, directions, distance matrix) take. */
    public String mapsUrl() {
        return url() + "maps/";
    }

    /** The value of the remote config key "country_url_list" that points the app at this server. */
    public String countryUrlList() {
        return "{\"default\":[\"" + url() + "\"]}";
    }

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    // ---- serving ----

    private void serve(HttpExchange exchange) throws IOException {
        Object result;
        try {
            Request request = new Request(exchange);
            Route route = routes.get(request.path);
            if (route == null) {
                for (String suffix : googleSuffixes) {
                    if (request.path.endsWith(suffix)) route = routes.get(suffix);
                }
            }
            if (route == null && request.path.startsWith("files/")) {
                route = r -> file(r.path.substring("files/".length()));
            }
            if (route == null && request.path.startsWith("get_provider_type_settings/")) {
                route = routes.get("get_provider_type_settings");
            }
            if (route == null && request.path.startsWith("banks/")) {
                route = routes.get("banks");
            }
            if (route == null) {
                result = new Reply(404, "application/json", "{\"success\":false,\"error_code\":404}".getBytes(StandardCharsets.UTF_8));
            } else {
                synchronized (this) {
                    try {
                        result = route.handle(request);
                    } catch (Refused refused) {
                        result = fail(refused.code);
                    }
                }
            }
        } catch (Exception e) {
            result = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        Reply reply = result instanceof Reply ? (Reply) result
                : new Reply(200, "application/json; charset=utf-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Object file(String name) {
        byte[] data = store.files.get(name);
        return data == null ? new Reply(404, "text/plain", new byte[0]) : new Reply(200, "image/jpeg", data);
    }

    Reply status(int status, Map<String, Object> body) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = Store.obj("success", true, "error_code", 0);
        m.putAll(Store.obj(kv));
        return m;
    }

    static Map<String, Object> fail(int code) {
        return Store.obj("success", false, "error_code", code, "message", "error code: " + code);
    }

    /** The signed-in driver whose session token the call carries; a provider id sent along must be his. */
    Store.Provider auth(Request r) throws Refused {
        Store.Provider p = session(r.any("token", "access_token", "session_token"));
        String providerId = r.field("provider_id");
        if (p == null || (providerId != null && !providerId.isEmpty() && !providerId.equals(p.id))) {
            throw new Refused(INVALID_TOKEN);
        }
        return p;
    }

    Store.Provider session(String token) {
        String id = token == null ? null : store.sessions.get(token);
        return id == null ? null : store.providers.get(id);
    }

    String issueSession(Store.Provider p) {
        String token = Store.randomHex(16);
        store.sessions.put(token, p.id);
        return token;
    }

    static void require(Request r, String... names) throws Refused {
        for (String name : names) {
            String v = r.field(name);
            if (v == null || v.trim().isEmpty()) throw new Refused(MISSING_FIELD);
        }
    }

    // ---- the other sides' own calls: admin, rider, tests ----

    /** Adds a driver account as registering would; the country is the one of the phone code. Returns its id. */
    public synchronized String addAccount(String countryPhoneCode, String phone, String password,
                                          String firstName, String lastName) {
        Store.Country country = store.findCountry(countryPhoneCode);
        return AccountRoutes.createProvider(this, firstName, lastName, "", countryPhoneCode, phone, password,
                country, country == null ? null : country.cities.get(0)).id;
    }

    /** Signs the driver in as the sign-in call would, and returns the new session token. */
    public synchronized String signIn(String providerId) {
        return issueSession(provider(providerId));
    }

    /** The code last sent to this number (the country code and the number, as the app sends it). */
    public synchronized String lastVerificationCode(String number) {
        String[] sent = store.codes.get(number);
        return sent == null ? null : sent[0];
    }

    /** The code last sent to any number. */
    public synchronized String lastVerificationCode() {
        return store.lastCode;
    }

    /** The admin approves the driver and his vehicles; push 207 would tell the app. */
    public synchronized void approveDriver(String providerId) {
        Store.Provider p = provider(providerId);
        p.approved = 1;
        for (Store.Vehicle v : p.vehicles) v.approved = true;
    }

    public synchronized void declineDriver(String providerId) {
        Store.Provider p = provider(providerId);
        p.approved = 0;
        p.active = 0;
    }

    /** Adds a vehicle (approved or not); the first one becomes the current one. Returns its id. */
    public synchronized String addVehicle(String providerId, String name, String plateNo, String model,
                                          String color, String year, boolean approved) {
        Store.Vehicle v = DriverRoutes.newVehicle(this, provider(providerId), name, plateNo, model, color, year, List.of());
        v.approved = approved;
        return v.id;
    }

    /** Stores every required document of the driver and of his vehicles, with a number and a date a year ahead. */
    public synchronized void uploadRequiredDocuments(String providerId) {
        Store.Provider p = provider(providerId);
        for (Store.DocType d : store.docTypes) {
            if (!d.required) continue;
            Store.Upload u = new Store.Upload();
            u.number = d.hasNumber ? "N" + (100000 + Store.RANDOM.nextInt(900000)) : "";
            u.expiry = d.hasExpiry ? Store.isoTime(now() + 365L * 86_400_000L).substring(0, 10) : "";
            if (d.forVehicle) {
                for (Store.Vehicle v : p.vehicles) v.docs.put(d.id, u);
            } else {
                p.docs.put(d.id, u);
            }
        }
    }

    /** Places the driver, as a reported location would. */
    public synchronized void setPosition(String providerId, double latitude, double longitude) {
        DriverRoutes.addPoint(provider(providerId), latitude, longitude, now());
    }

    /**
     * A rider asks for a trip: the nearest online, approved driver with a current vehicle within
     * 10 km of the pickup who has no trip gets the request. Returns the trip id, or null when no
     * driver is near.
     */
    public synchronized String askForTrip(double pickupLat, double pickupLng, double destLat, double destLng) {
        return TripRoutes.ask(this, pickupLat, pickupLng, destLat, destLng);
    }

    /** A rider 500 m north of the driver asks for a trip 3 km further north. */
    public synchronized String askForTripNear(String providerId) {
        Store.Provider p = provider(providerId);
        if (Double.isNaN(p.lat)) return null;
        return TripRoutes.ask(this, p.lat + 0.0045, p.lng, p.lat + 0.0315, p.lng);
    }

    /** The rider cancels the trip (push 205 would tell the app). */
    public synchronized void riderCancelTrip(String tripId) {
        Store.Trip t = trip(tripId);
        if (t.status == 9 || t.cancelled) throw new IllegalStateException("trip already over");
        t.cancelled = true;
        t.cancelledByUser = true;
    }

    /** The rider changes the destination (push 210 would tell the app). */
    public synchronized void riderChangeDestination(String tripId, double latitude, double longitude) {
        Store.Trip t = trip(tripId);
        t.dstLat = latitude;
        t.dstLng = longitude;
        t.dstAddress = MapsRoutes.address(store, latitude, longitude);
    }

    /** Sets how the rider pays the trip: 1 cash, 0 card. */
    public synchronized void setPaymentMode(String tripId, int mode) {
        trip(tripId).paymentMode = mode;
    }

    /** The admin sends the driver a notification. Returns its id. */
    public synchronized String addNotification(String providerId, String title, String subtitle, String content) {
        provider(providerId);
        Store.Notification n = new Store.Notification();
        n.id = store.newId();
        n.providerId = providerId;
        n.title = title;
        n.subtitle = subtitle;
        n.content = content;
        n.createdAt = now();
        store.notifications.add(n);
        return n.id;
    }

    /** A scratch card worth amount, usable once; the code may carry dashes. */
    public synchronized void addScratchCard(String code, double amount) {
        store.scratchCards.put(code.replace("-", ""), amount);
    }

    /** The admin blocks the driver: reason "blocked" or "cancellation_limit", for millis from now (0: no end). */
    public synchronized void blockDriver(String providerId, String reason, long millis) {
        Store.Provider p = provider(providerId);
        p.blockReason = reason;
        p.blockUntil = millis == 0 ? Long.MAX_VALUE : now() + millis;
        p.active = 0;
    }

    public synchronized void setAppVersion(String versionCode, boolean forced) {
        store.appVersionCode = versionCode;
        store.forceUpdate = forced;
    }

    public synchronized void addBlacklistedApp(String packageName, String name) {
        store.blacklist.add(new String[]{packageName, name});
    }

    /** Moves the stand-in's clock (trips, earnings, code timers) by millis. */
    public synchronized void advanceClock(long millis) {
        clockOffset += millis;
    }

    // ---- reading the state, for tests ----

    public synchronized boolean isOnline(String providerId) {
        return provider(providerId).active == 1;
    }

    public synchronized double wallet(String providerId) {
        return provider(providerId).wallet;
    }

    public synchronized String deviceToken(String providerId) {
        return provider(providerId).deviceToken;
    }

    /** The app version the driver's app last reported. */
    public synchronized String appVersion(String providerId) {
        return provider(providerId).appVersion;
    }

    /** The reported points of the driver: latitude, longitude, time in ms. */
    public synchronized List<double[]> locationPoints(String providerId) {
        return new ArrayList<>(provider(providerId).points);
    }

    /** The heading in degrees the driver's last location report carried. */
    public synchronized double bearing(String providerId) {
        return provider(providerId).bearing;
    }

    /** The trip id the driver's last location report carried; none or empty when idle. */
    public synchronized String lastLocationTripId(String providerId) {
        return provider(providerId).lastLocationTripId;
    }

    /** The points of a started trip's path: latitude, longitude, time in ms. */
    public synchronized List<double[]> tripPath(String tripId) {
        return new ArrayList<>(trip(tripId).path);
    }

    public synchronized Map<String, Boolean> typeSettings(String providerId) {
        return new HashMap<>(provider(providerId).typeSettings);
    }

    public synchronized String currentVehicle(String providerId) {
        Store.Vehicle v = provider(providerId).current;
        return v == null ? null : v.id;
    }

    public synchronized List<String> vehicles(String providerId) {
        List<String> ids = new ArrayList<>();
        for (Store.Vehicle v : provider(providerId).vehicles) ids.add(v.id);
        return ids;
    }

    /** 0 requested, 1 accepted, 2 coming, 4 arrived, 6 started, 9 ended; -1 cancelled, rejected or expired. */
    public synchronized int tripStatus(String tripId) {
        Store.Trip t = trip(tripId);
        return t.cancelled || t.expired || t.provider == null ? -1 : t.status;
    }

    public synchronized double tripTotal(String tripId) {
        return trip(tripId).total;
    }

    public synchronized String tripCancelReason(String tripId) {
        return trip(tripId).cancelReason;
    }

    public synchronized int tripRating(String tripId) {
        return trip(tripId).providerRating;
    }

    public synchronized boolean isPasswordOf(String providerId, String password) {
        Store.Provider p = provider(providerId);
        return Store.hash(p.salt, password).equals(p.passwordHash);
    }

    public synchronized String providerIdByPhone(String countryPhoneCode, String phone) {
        Store.Provider p = store.findByPhone(countryPhoneCode, phone);
        return p == null ? null : p.id;
    }

    Store.Provider provider(String id) {
        Store.Provider p = store.providers.get(id);
        if (p == null) throw new IllegalArgumentException("no provider " + id);
        return p;
    }

    Store.Trip trip(String id) {
        Store.Trip t = store.trips.get(id);
        if (t == null) throw new IllegalArgumentException("no trip " + id);
        return t;
    }

    /** Runs a stand-in on the port given (default 8080) until the process ends. */
    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in at " + backend.url());
        System.out.println("-Dremoteconfig.country_url_list=" + backend.countryUrlList());
    }
}
