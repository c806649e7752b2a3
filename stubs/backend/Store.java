/*
 * Stand-in for the taxi backend: the in-memory state of the backend stand-in (countries, cities,
 * service types and their prices, document kinds, banks, drivers, vehicles, trips, notifications,
 * scratch cards), its own small seed data, and the JSON shapes the app's models read.
 */
package backend;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

final class Store {
    static final SecureRandom RANDOM = new SecureRandom();

    static final class Country {
        String id, name, phoneCode, alpha2, currency, currencySign;
        int phoneLength, phoneMinLength;
        final List<City> cities = new ArrayList<>();
        final List<String[]> banks = new ArrayList<>();
    }

    static final class City {
        String id, name, adminArea;
        Country country;
        double lat, lng;
        double minWallet;
    }

    static final class ServiceType {
        String id, name;
        int priority;
        boolean defaultSelected;
    }

    static final class CityType {
        String id;
        City city;
        ServiceType type;
        double basePrice, baseDistance, perDistance, perMinute, perWaitMinute, minFare, providerProfit;
    }

    static final class DocType {
        String id, name;
        boolean required, hasNumber, hasExpiry, forVehicle;
    }

    static final class Upload {
        String picture = "", number = "", expiry = "";
    }

    static final class Vehicle {
        String id, name, plate, model, color, year;
        List<String> accessibility = new ArrayList<>();
        boolean approved;
        final Map<String, Upload> docs = new HashMap<>();
    }

    static final class Provider {
        String id, firstName, lastName, email = "", phone, phoneCode, salt, passwordHash;
        int uniqueId;
        Country country;
        City city;
        String picture = "", gender = "", bio = "", address = "", zipcode = "";
        int approved, active, partnerApproved = 1, providerType;
        double wallet, rateSum;
        int rateCount;
        List<String> languages = new ArrayList<>();
        String deviceToken = "", deviceType = "android", appVersion = "", timezone = "";
        String lastLocationTripId;
        long createdAt;
        final List<Vehicle> vehicles = new ArrayList<>();
        Vehicle current;
        final Map<String, Boolean> typeSettings = new LinkedHashMap<>();
        final Map<String, Upload> docs = new HashMap<>();
        String blockReason = "";
        long blockUntil;
        double lat = Double.NaN, lng = Double.NaN, bearing;
        final List<double[]> points = new ArrayList<>();   // latitude, longitude, time in ms
        int locationUniqueId;
        final List<Long> cancellations = new ArrayList<>();
    }

    static final class Trip {
        String id, userId, userFirstName, userLastName, userPhone, userPhoneCode, userPicture = "";
        int uniqueId;
        Provider provider;
        final Set<String> rejectedBy = new HashSet<>();
        CityType cityType;
        double srcLat, srcLng, dstLat = Double.NaN, dstLng = Double.NaN;
        String srcAddress, dstAddress = "";
        /** 0 requested, 1 accepted, 2 coming, 4 arrived, 6 started, 9 ended. */
        int status;
        int paymentMode = 1;   // 1 cash, 0 card
        long createdAt, assignedAt, acceptedAt, arrivedAt, startedAt, endedAt;
        boolean cancelled, cancelledByProvider, cancelledByUser, expired, paid, invoiceSubmitted;
        String cancelReason = "";
        final List<double[]> path = new ArrayList<>();     // trip points while started
        double distance, total, providerFees, basePrice, distancePrice, timePrice, cashPayment, cardPayment;
        int timeMinutes, minFareUsed, providerRating;
        String providerReview = "", invoiceNumber = "";
        String pathToPickup = "", pathToDestination = "";
    }

    static final class Notification {
        String id, providerId, title, subtitle, content;
        long createdAt;
        boolean read;
    }

    final List<Country> countries = new ArrayList<>();
    final List<ServiceType> serviceTypes = new ArrayList<>();
    final List<CityType> cityTypes = new ArrayList<>();
    final List<DocType> docTypes = new ArrayList<>();
    final Map<String, Provider> providers = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();          // token -> provider id
    final Map<String, Trip> trips = new LinkedHashMap<>();
    final List<Notification> notifications = new ArrayList<>();
    final Map<String, Double> scratchCards = new HashMap<>();      // code -> amount, until used once
    final Map<String, String[]> codes = new HashMap<>();           // number -> {code, method}
    final Map<String, Long> codeSentAt = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<String[]> blacklist = new ArrayList<>();            // package name, app name
    String appVersionCode = "1000175";
    // the service's contact details, as getappkeys publishes them
    String adminEmail = "support@taxi.example";
    String adminPhone = "962790000100";
    String whatsappNumber = "962790000200";
    boolean forceUpdate;
    String lastCode;
    /** Where the stand-in serves stored files: a picture the app loads is this plus its name. */
    String filesUrl = "";
    int nextUniqueId = 1;
    private int nextId = 1;

    Store() {
        Country jo = country("Jordan", "+962", "JO", "JOD", "JD", 9, 9);
        city(jo, "Amman", "Amman Governorate", 31.9539, 35.9106);
        city(jo, "Irbid", "Irbid Governorate", 32.5556, 35.8500);
        city(jo, "Zarqa", "Zarqa Governorate", 32.0728, 36.0880);
        jo.banks.add(new String[]{"Arab Bank", "JO94 ARAB 1180 0000 0011 8123 4565 00"});
        jo.banks.add(new String[]{"Housing Bank", "JO71 HBHO 0300 0000 0030 0654 3211 00"});
        Country sa = country("Saudi Arabia", "+966", "SA", "SAR", "SR", 9, 9);
        city(sa, "Riyadh", "Riyadh Province", 24.7136, 46.6753);
        city(sa, "Jeddah", "Makkah Province", 21.4858, 39.1925);
        sa.banks.add(new String[]{"Al Rajhi Bank", "SA03 8000 0000 6080 1016 7519"});
        Country eg = country("Egypt", "+20", "EG", "EGP", "E£", 10, 10);
        city(eg, "Cairo", "Cairo Governorate", 30.0444, 31.2357);
        city(eg, "Alexandria", "Alexandria Governorate", 31.2001, 29.9187);
        eg.banks.add(new String[]{"National Bank of Egypt", "EG38 0003 0001 1000 0000 1234 5678 9"});

        serviceType("Economy", 1, true);
        serviceType("Comfort", 2, true);
        serviceType("Van", 3, false);
        // prices per country: base price, its distance, per km, per minute, per waiting minute, minimum fare
        double[][] prices = {{0.50, 1, 0.30, 0.05, 0.05, 1.00}, {8, 1, 2, 0.5, 0.5, 12}, {10, 1, 4, 1, 1, 20}};
        for (int c = 0; c < countries.size(); c++) {
            for (City city : countries.get(c).cities) {
                for (ServiceType type : serviceTypes) {
                    double factor = 1 + 0.5 * (type.priority - 1);
                    CityType ct = new CityType();
                    ct.id = newId();
                    ct.city = city;
                    ct.type = type;
                    double[] p = prices[c];
                    ct.basePrice = p[0] * factor;
                    ct.baseDistance = p[1];
                    ct.perDistance = p[2] * factor;
                    ct.perMinute = p[3] * factor;
                    ct.perWaitMinute = p[4];
                    ct.minFare = p[5] * factor;
                    ct.providerProfit = 85;
                    cityTypes.add(ct);
                }
            }
        }
        docType("Driving licence", true, true, true, false);
        docType("National ID", true, true, false, false);
        docType("Criminal record certificate", false, false, true, false);
        docType("Vehicle registration", true, true, true, true);
        docType("Vehicle insurance", true, false, true, true);
        docType("Vehicle photo", false, false, false, true);
        blacklist.add(new String[]{"com.lexa.fakegps", "Fake GPS Location"});
        blacklist.add(new String[]{"com.incorporateapps.fakegps.fre", "Fake GPS"});
    }

    String newId() {
        return String.format("%024x", nextId++ + 0x5f0000000000L);
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] d = md.digest((salt + ":" + password).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder s = new StringBuilder();
            for (byte x : d) s.append(String.format("%02x", x));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Country country(String name, String phoneCode, String alpha2, String currency, String sign, int len, int min) {
        Country c = new Country();
        c.id = newId();
        c.name = name;
        c.phoneCode = phoneCode;
        c.alpha2 = alpha2;
        c.currency = currency;
        c.currencySign = sign;
        c.phoneLength = len;
        c.phoneMinLength = min;
        countries.add(c);
        return c;
    }

    private void city(Country country, String name, String adminArea, double lat, double lng) {
        City c = new City();
        c.id = newId();
        c.name = name;
        c.adminArea = adminArea;
        c.country = country;
        c.lat = lat;
        c.lng = lng;
        country.cities.add(c);
    }

    private void serviceType(String name, int priority, boolean defaultSelected) {
        ServiceType t = new ServiceType();
        t.id = newId();
        t.name = name;
        t.priority = priority;
        t.defaultSelected = defaultSelected;
        serviceTypes.add(t);
    }

    private void docType(String name, boolean required, boolean hasNumber, boolean hasExpiry, boolean forVehicle) {
        DocType d = new DocType();
        d.id = newId();
        d.name = name;
        d.required = required;
        d.hasNumber = hasNumber;
        d.hasExpiry = hasExpiry;
        d.forVehicle = forVehicle;
        docTypes.add(d);
    }

    // ---- look-ups ----

    /** A country by its id, name, alpha-2 code or phone code. */
    Country findCountry(String key) {
        if (key == null) return null;
        for (Country c : countries) {
            if (key.equals(c.id) || key.equalsIgnoreCase(c.name) || key.equalsIgnoreCase(c.alpha2)
                    || key.equals(c.phoneCode) || ("+" + key).equals(c.phoneCode)) return c;
        }
        return null;
    }

    City findCity(String key) {
        if (key == null) return null;
        for (Country c : countries)
            for (City city : c.cities)
                if (key.equals(city.id) || key.equalsIgnoreCase(city.name)) return city;
        return null;
    }

    City nearestCity(double lat, double lng, double withinKm) {
        City best = null;
        double bestKm = withinKm;
        for (Country c : countries)
            for (City city : c.cities) {
                double km = km(lat, lng, city.lat, city.lng);
                if (km <= bestKm) {
                    bestKm = km;
                    best = city;
                }
            }
        return best;
    }

    CityType findCityType(String id) {
        for (CityType ct : cityTypes) if (ct.id.equals(id)) return ct;
        return null;
    }

    CityType cityType(City city, ServiceType type) {
        for (CityType ct : cityTypes) if (ct.city == city && ct.type == type) return ct;
        return null;
    }

    ServiceType findServiceType(String id) {
        for (ServiceType t : serviceTypes) if (t.id.equals(id)) return t;
        return null;
    }

    DocType findDocType(String id) {
        for (DocType d : docTypes) if (d.id.equals(id)) return d;
        return null;
    }

    /** The account with this phone: leading zeros and a leading country code do not matter. */
    Provider findByPhone(String phoneCode, String phone) {
        if (phone == null) return null;
        String p = phone.trim().replaceFirst("^0+(?!$)", "");
        for (Provider pr : providers.values()) {
            if (p.equals(pr.phone) && (phoneCode == null || phoneCode.isEmpty() || phoneCode.equals(pr.phoneCode)
                    || ("+" + phoneCode).equals(pr.phoneCode))) return pr;
            if (p.equals(pr.phoneCode + pr.phone)) return pr;
        }
        return null;
    }

    boolean documentsUploaded(Provider p) {
        for (DocType d : docTypes)
            if (!d.forVehicle && d.required && !p.docs.containsKey(d.id)) return false;
        return true;
    }

    boolean vehicleDocumentsUploaded(Vehicle v) {
        if (v == null) return false;
        for (DocType d : docTypes)
            if (d.forVehicle && d.required && !v.docs.containsKey(d.id)) return false;
        return true;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371.0088;
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String isoTime(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** Prices an ended trip from its distance and time with its service type's prices. */
    static void price(Trip t) {
        CityType ct = t.cityType;
        t.basePrice = ct.basePrice;
        t.distancePrice = round2(Math.max(0, t.distance - ct.baseDistance) * ct.perDistance);
        t.timePrice = round2(t.timeMinutes * ct.perMinute);
        double total = ct.basePrice + t.distancePrice + t.timePrice;
        t.minFareUsed = total < ct.minFare ? 1 : 0;
        t.total = round2(Math.max(total, ct.minFare));
        t.providerFees = round2(t.total * ct.providerProfit / 100);
    }

    /** A fare estimate before the trip runs: the straight distance at 30 km/h. */
    static double estimate(Trip t) {
        if (Double.isNaN(t.dstLat)) return t.cityType.minFare;
        double km = km(t.srcLat, t.srcLng, t.dstLat, t.dstLng);
        CityType ct = t.cityType;
        double total = ct.basePrice + Math.max(0, km - ct.baseDistance) * ct.perDistance + km * 2 * ct.perMinute;
        return round2(Math.max(total, ct.minFare));
    }

    // ---- the JSON the app's models read ----

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> countryJson(Country c) {
        return obj("_id", c.id, "countryname", c.name, "countryphonecode", c.phoneCode, "countrycode", c.alpha2,
                "currencycode", c.currency, "currencysign", c.currencySign,
                "phone_number_length", c.phoneLength, "phone_number_min_length", c.phoneMinLength);
    }

    static Map<String, Object> cityJson(City c) {
        return obj("_id", c.id, "cityname", c.name, "countryid", c.country.id, "countryname", c.country.name,
                "cityLatLong", List.of(c.lat, c.lng), "unit", 1);
    }

    static Map<String, Object> cityDetailJson(City c) {
        Map<String, Object> m = cityJson(c);
        m.put("provider_min_wallet_amount_set_for_received_cash_request", c.minWallet);
        m.put("is_check_provider_wallet_amount_for_received_cash_request", c.minWallet != 0);
        return m;
    }

    static Map<String, Object> serviceTypeJson(ServiceType t) {
        return obj("_id", t.id, "service_type", 0, "typename", t.name, "description", t.name + " cars",
                "priority", t.priority, "is_business", 1, "map_pin_image_url", "",
                "type_image_url", "", "is_default_selected", t.defaultSelected,
                "created_at", isoTime(0), "updated_at", isoTime(0));
    }

    static Map<String, Object> cityTypeJson(CityType ct) {
        return obj("_id", ct.id, "typeid", ct.type.id, "typename", ct.type.name, "cityid", ct.city.id,
                "countryid", ct.city.country.id, "base_price", ct.basePrice, "base_price_distance", ct.baseDistance,
                "price_per_unit_distance", ct.perDistance, "price_for_total_time", ct.perMinute,
                "price_for_waiting_time", ct.perWaitMinute, "min_fare", ct.minFare, "is_business", true,
                "provider_profit", ct.providerProfit);
    }

    static Map<String, Object> documentJson(DocType d, Upload u) {
        return obj("_id", d.id, "name", d.name, "option", d.required ? 1 : 0, "is_unique_code", d.hasNumber,
                "is_expired_date", d.hasExpiry, "is_uploaded", u == null ? 0 : 1,
                "document_picture", u == null ? "" : u.picture, "unique_code", u == null ? "" : u.number,
                "expired_date", u == null ? "" : u.expiry);
    }

    Map<String, Object> vehicleJson(Provider p, Vehicle v) {
        Map<String, Object> types = new LinkedHashMap<>();
        for (ServiceType t : serviceTypes) types.put(t.id, v.approved);
        return obj("_id", v.id, "name", v.name, "accessibility", v.accessibility, "available_service_types", types,
                "plate_no", v.plate, "model", v.model, "color", v.color, "passing_year", v.year,
                "is_approved", v.approved, "is_selected", v == p.current,
                "is_document_uploaded", vehicleDocumentsUploaded(v));
    }

    List<Object> vehicleDocumentsJson(Vehicle v) {
        List<Object> list = new ArrayList<>();
        for (DocType d : docTypes) if (d.forVehicle) list.add(documentJson(d, v.docs.get(d.id)));
        return list;
    }

    /** The provider as the Provider model reads it (get_provider_info, update_provider_city). */
    Map<String, Object> providerJson(Provider p) {
        return obj("_id", p.id, "unique_id", p.uniqueId, "first_name", p.firstName, "last_name", p.lastName,
                "email", p.email, "phone", p.phone, "country_phone_code", p.phoneCode,
                "country", p.country == null ? "" : p.country.name, "countryid", p.country == null ? "" : p.country.id,
                "city", p.city == null ? "" : p.city.name, "cityid", p.city == null ? "" : p.city.id,
                "picture", p.picture, "is_approved", p.approved, "is_active", p.active, "is_available", 1,
                "is_partner_approved_by_admin", p.partnerApproved, "provider_type", p.providerType,
                "wallet", round2(p.wallet), "wallet_currency_code", p.country == null ? "" : p.country.currency,
                "rate", p.rateCount == 0 ? 0.0 : round2(p.rateSum / p.rateCount), "completed_request", completed(p),
                "languages", p.languages, "is_document_uploaded", documentsUploaded(p) ? 1 : 0,
                "current_vehicle", p.current == null ? "" : p.current.id);
    }

    int completed(Provider p) {
        int n = 0;
        for (Trip t : trips.values()) if (t.provider == p && t.status == 9) n++;
        return n;
    }

    /** The provider as ProviderDataResponse reads it (sign-in, register, profile). */
    Map<String, Object> providerData(Provider p, String token, String message) {
        return obj("success", true, "message", message, "error_code", 0, "provider_id", p.id, "token", token,
                "first_name", p.firstName, "last_name", p.lastName, "email", p.email, "phone", p.phone,
                "country_phone_code", p.phoneCode, "country", p.country == null ? "" : p.country.name,
                "city", p.city == null ? "" : p.city.name, "picture", p.picture.isEmpty() ? "" : filesUrl + p.picture,
                "gender", p.gender, "bio", p.bio,
                "address", p.address, "zipcode", p.zipcode, "login_by", "manual", "social_unique_id", "",
                "unique_id", String.valueOf(p.uniqueId), "is_approved", p.approved,
                "is_document_uploaded", documentsUploaded(p) ? 1 : 0, "is_active", p.active,
                "provider_type", p.providerType, "partner_email", "", "is_partner_approved_by_admin", p.partnerApproved,
                "is_available", 1, "provider_type_id", "", "device_type", p.deviceType, "app_version", p.appVersion,
                "device_token", p.deviceToken, "device_timezone", p.timezone);
    }

    static Map<String, Object> userJson(Trip t) {
        return obj("_id", t.userId, "first_name", t.userFirstName, "last_name", t.userLastName,
                "picture", t.userPicture, "phone", t.userPhone, "country_phone_code", t.userPhoneCode);
    }

    /** The trip as the Trip model reads it (gettrips, invoice, trip status, trip detail). */
    static Map<String, Object> tripJson(Trip t, long now) {
        long timeLeft = t.status == 0 ? Math.max(0, 30 - (now - t.assignedAt) / 1000) : 0;
        return obj("_id", t.id, "unique_id", t.uniqueId, "invoice_number", t.invoiceNumber,
                "user_id", t.userId, "first_name", t.userFirstName, "last_name", t.userLastName,
                "picture", t.userPicture, "phone", t.userPhone, "country_phone_code", t.userPhoneCode,
                "provider_id", t.provider == null ? "" : t.provider.id,
                "service_type_id", t.cityType.id, "type_id", t.cityType.type.id, "typename", t.cityType.type.name,
                "source_address", t.srcAddress, "destination_address", t.dstAddress,
                "sourceLocation", List.of(t.srcLat, t.srcLng),
                "destinationLocation", Double.isNaN(t.dstLat) ? List.of() : List.of(t.dstLat, t.dstLng),
                "is_provider_status", t.status, "is_provider_accepted", t.status >= 1 ? 1 : 0,
                "time_left_to_responds_trip", timeLeft, "estimated_fare", estimate(t),
                "user_create_time", isoTime(t.createdAt), "provider_trip_start_time", t.startedAt == 0 ? "" : isoTime(t.startedAt),
                "provider_trip_end_time", t.endedAt == 0 ? "" : isoTime(t.endedAt),
                "currency", t.cityType.city.country.currencySign, "currencycode", t.cityType.city.country.currency,
                "unit", 1, "payment_mode", t.paymentMode, "trip_type", 0, "trip_type_amount", 0, "is_fixed_fare", false,
                "total_distance", round2(t.distance), "total_time", t.timeMinutes, "base_distance_cost", t.basePrice,
                "distance_cost", t.distancePrice, "time_cost", t.timePrice, "total", t.total,
                "provider_service_fees", t.providerFees, "is_min_fare_used", t.minFareUsed,
                "promo_payment", 0.0, "referral_payment", 0.0, "wallet_payment", 0.0,
                "remaining_payment", t.status == 9 && !t.paid ? t.total : 0.0,
                "card_payment", t.cardPayment, "cash_payment", t.cashPayment, "is_paid", t.paid ? 1 : 0,
                "is_pending_payments", t.status == 9 && !t.paid ? 1 : 0,
                "is_trip_completed", t.status == 9 ? 1 : 0, "is_trip_end", t.status == 9 ? 1 : 0,
                "is_trip_cancelled", t.cancelled ? 1 : 0, "is_trip_cancelled_by_provider", t.cancelledByProvider ? 1 : 0,
                "is_trip_cancelled_by_user", t.cancelledByUser ? 1 : 0, "is_cancellation_fee", 0,
                "cancel_reason", t.cancelReason, "is_user_rated", t.providerRating > 0 ? 1 : 0,
                "provider_rating", t.providerRating, "provider_review", t.providerReview,
                "is_provider_invoice_show", t.invoiceSubmitted ? 1 : 0);
    }

    static Map<String, Object> tripHistoryJson(Trip t) {
        return obj("_id", t.id, "unique_id", t.uniqueId, "user_create_time", isoTime(t.createdAt),
                "first_name", t.userFirstName, "last_name", t.userLastName, "picture", t.userPicture,
                "currency", t.cityType.city.country.currencySign, "total", t.total,
                "provider_service_fees", t.providerFees, "is_trip_cancelled_by_provider", t.cancelledByProvider ? 1 : 0,
                "is_trip_cancelled", t.cancelled ? 1 : 0, "is_trip_completed", t.status == 9 ? 1 : 0, "unit", 1,
                "source_address", t.srcAddress, "destination_address", t.dstAddress);
    }

    static Map<String, Object> notificationJson(Notification n) {
        return obj("id", n.id, "title", n.title, "subtitle", n.subtitle, "content", n.content,
                "createdAt", isoTime(n.createdAt), "isUserRead", n.read);
    }
}
