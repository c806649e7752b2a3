/*
 * Stand-in for the taxi backend: the start (app keys, black-list, countries, cities), accounts
 * (register, sign in, sign out, forgotten password, profile), phone verification codes, the block
 * check and the voice-call access token, as the backend stand-in serves them.
 */
package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

final class AccountRoutes {
    private static final int RESEND_SECONDS = 30;
    private static final int CODE_SECONDS = 120;

    private final BackendServer b;
    private final Store s;
    private final byte[] voiceKey = Store.randomHex(32).getBytes(StandardCharsets.US_ASCII);

    AccountRoutes(BackendServer backend) {
        this.b = backend;
        this.s = backend.store;
    }

    void register() {
        b.route("getappkeys", r -> ok("message", "", "android_provider_app_version_code", s.appVersionCode,
                "is_android_provider_app_force_update", s.forceUpdate, "admin_email", s.adminEmail,
                "admin_phone", s.adminPhone, "whatsapp_number", s.whatsappNumber));
        b.route("get_app_blacklist", r -> {
            List<Object> data = new ArrayList<>();
            for (String[] app : s.blacklist) data.add(Store.obj("package_name", app[0], "name", app[1]));
            return ok("message", "", "data", data);
        });
        b.route("country_list", r -> {
            List<Object> list = new ArrayList<>();
            for (Store.Country c : s.countries) list.add(Store.countryJson(c));
            return ok("message", "", "country", list);
        });
        b.route("citilist_selectedcountry", r -> {
            Store.Country c = s.findCountry(r.any("country_id", "countryid", "country", "countryname", "country_phone_code"));
            if (c == null) return fail(BackendServer.NO_BUSINESS_COUNTRY);
            List<Object> list = new ArrayList<>();
            for (Store.City city : c.cities) list.add(Store.cityJson(city));
            return ok("message", "", "city", list);
        });
        b.route("verification-send", this::sendCode);
        b.route("verification-check", r -> {
            String[] sent = s.codes.get(r.field("number"));
            String secret = r.field("secret");
            if (sent == null || secret == null || !secret.equals(sent[0])
                    || b.now() - s.codeSentAt.get(r.field("number")) > CODE_SECONDS * 1000L) {
                return Store.obj("success", false, "message", "wrong code", "error_code", BackendServer.WRONG_CODE);
            }
            return Store.obj("success", true, "message", "verified", "error_code", 0);
        });
        b.route("check_provider_registered", r -> {
            BackendServer.require(r, "phone");
            if (s.findByPhone(r.field("country_phone_code"), r.field("phone")) != null) {
                return fail(BackendServer.PHONE_REGISTERED);
            }
            return ok("message", "not registered");
        });
        b.route("providerregister", this::registerProvider);
        b.route("providerslogin", this::login);
        b.route("v2/providerslogin", this::login);
        b.route("forgotpassword", r -> {
            BackendServer.require(r, "phone", "password", "secret");
            Store.Provider p = s.findByPhone(r.field("country_phone_code"), r.field("phone"));
            if (p == null) return fail(BackendServer.NOT_REGISTERED);
            if (!codeMatches(p.phoneCode + p.phone, r.field("secret"))) return fail(BackendServer.WRONG_CODE);
            p.passwordHash = Store.hash(p.salt, r.field("password"));
            s.codes.remove(p.phoneCode + p.phone);
            return ok("message", "password changed");
        });
        b.route("providerlogout", r -> {
            Store.Provider p = b.auth(r);
            s.sessions.remove(r.field("token"));
            p.active = 0;
            return ok("message", "logged out");
        });
        b.route("update_provider_version", r -> {
            Store.Provider p = b.auth(r);
            p.appVersion = r.field("app_version") == null ? "" : r.field("app_version");
            if (r.field("device_type") != null) p.deviceType = r.field("device_type");
            return ok("message", "version stored");
        });
        b.route("providerupdatedetail", this::updateProfile);
        b.route("check_unblock", r -> {
            Store.Provider p = s.providers.get(r.field("id"));
            if (p == null) return fail(BackendServer.NOT_FOUND);
            long now = b.now();
            if (!p.blockReason.isEmpty() && p.blockUntil <= now) p.blockReason = "";
            String reason = !p.blockReason.isEmpty() ? p.blockReason : p.approved == 1 ? "" : "not_approved";
            long left = p.blockReason.isEmpty() || p.blockUntil == Long.MAX_VALUE ? 0 : p.blockUntil - now;
            return ok("blocking_reason", reason, "timeToUnblock", (int) Math.min(Integer.MAX_VALUE, left));
        });
        b.route("twilio/accessToken", r -> {
            Store.Provider p = b.session(r.field("identity"));
            if (p == null) return b.status(403, fail(BackendServer.INVALID_TOKEN));
            return Store.obj("token", voiceToken(p), "identity", p.id);
        });
        b.route("privacy", r -> new BackendServer.Reply(200, "text/html; charset=utf-8",
                ("<html><body><h1>Terms and privacy</h1><p>Drivers agree to carry riders safely and to keep "
                        + "their documents valid. Trip locations are kept to compute fares and earnings.</p>"
                        + "</body></html>").getBytes(StandardCharsets.UTF_8)));
    }

    private Object sendCode(Request r) {
        String number = r.field("number");
        String method = r.field("method") == null ? "sms" : r.field("method");
        if (number == null || !number.matches("\\+?[0-9]{6,15}")) {
            return Store.obj("success", false, "errorCode", 400, "message", "invalid phone number");
        }
        Long last = s.codeSentAt.get(number);
        if (last != null && b.now() - last < RESEND_SECONDS * 1000L) {
            return Store.obj("success", false, "errorCode", BackendServer.TRY_LATER, "message", "try again later");
        }
        String id = s.newId();
        Map<String, Object> reply = Store.obj("success", true, "errorCode", 0, "resendInterval", RESEND_SECONDS,
                "message", "code sent", "id", id, "method", method);
        String code;
        if (method.equalsIgnoreCase("flashcall")) {
            // the code is the number that calls: the app reads it from the ringing call
            code = "+1555" + String.format("%07d", Store.RANDOM.nextInt(10_000_000));
            reply.put("flashCall", Store.obj("denyCallAfter", 1, "reportTimeout", 10, "cliFilter", "\\+1555[0-9]{7}",
                    "interceptionTimeout", 60, "callId", id));
        } else {
            code = String.format("%04d", Store.RANDOM.nextInt(10_000));
            reply.put("sms", Store.obj("interceptionTimeout", CODE_SECONDS,
                    "template", "<#> Your verification code is: {code} " + (r.field("applicationHash") == null ? "" : r.field("applicationHash"))));
        }
        s.codes.put(number, new String[]{code, method});
        s.codeSentAt.put(number, b.now());
        s.lastCode = code;
        return reply;
    }

    private boolean codeMatches(String number, String secret) {
        String[] sent = s.codes.get(number);
        return sent != null && secret != null && secret.equals(sent[0])
                && b.now() - s.codeSentAt.get(number) <= CODE_SECONDS * 1000L;
    }

    static Store.Provider createProvider(BackendServer b, String firstName, String lastName, String email, String phoneCode,
                                         String phone, String password, Store.Country country, Store.City city) {
        Store s = b.store;
        Store.Provider p = new Store.Provider();
        p.id = s.newId();
        p.uniqueId = s.nextUniqueId++;
        p.firstName = firstName;
        p.lastName = lastName;
        p.email = email == null ? "" : email;
        p.phoneCode = phoneCode.startsWith("+") ? phoneCode : "+" + phoneCode;
        p.phone = phone.trim().replaceFirst("^0+(?!$)", "");
        p.salt = Store.randomHex(8);
        p.passwordHash = Store.hash(p.salt, password);
        p.country = country;
        p.city = city;
        p.createdAt = b.now();
        for (Store.ServiceType t : s.serviceTypes) p.typeSettings.put(t.id, t.defaultSelected);
        s.providers.put(p.id, p);
        return p;
    }

    private Object registerProvider(Request r) throws BackendServer.Refused {
        BackendServer.require(r, "first_name", "last_name", "phone", "country_phone_code", "password");
        String phoneCode = r.field("country_phone_code");
        if (s.findByPhone(phoneCode, r.field("phone")) != null) return fail(BackendServer.PHONE_REGISTERED);
        String secret = r.field("secret");
        if (secret != null && !secret.isEmpty()
                && !codeMatches((phoneCode.startsWith("+") ? phoneCode : "+" + phoneCode)
                + r.field("phone").trim().replaceFirst("^0+(?!$)", ""), secret)) {
            return fail(BackendServer.WRONG_CODE);
        }
        Store.Country country = s.findCountry(r.any("country_id", "countryid", "country"));
        if (country == null) country = s.findCountry(phoneCode);
        if (country == null) return fail(BackendServer.NO_BUSINESS_COUNTRY);
        Store.City city = s.findCity(r.any("city_id", "cityid", "city"));
        if (city == null || city.country != country) city = country.cities.get(0);
        Store.Provider p = createProvider(b, r.field("first_name"), r.field("last_name"), r.field("email"),
                phoneCode, r.field("phone"), r.field("password"), country, city);
        device(p, r);
        if (r.field("gender") != null) p.gender = r.field("gender");
        if (r.field("address") != null) p.address = r.field("address");
        picture(p, r);
        return s.providerData(p, b.issueSession(p), "registered");
    }

    private Object login(Request r) throws BackendServer.Refused {
        BackendServer.require(r, "password");
        Store.Provider p = s.findByPhone(r.field("country_phone_code"), r.field("phone"));
        if (p == null && r.field("email") != null) {
            for (Store.Provider x : s.providers.values()) if (x.email.equalsIgnoreCase(r.field("email"))) p = x;
        }
        if (p == null) return fail(BackendServer.NOT_REGISTERED);
        if (!Store.hash(p.salt, r.field("password")).equals(p.passwordHash)) return fail(BackendServer.WRONG_PASSWORD);
        device(p, r);
        return s.providerData(p, b.issueSession(p), "signed in");
    }

    private static void device(Store.Provider p, Request r) {
        if (r.field("device_token") != null) p.deviceToken = r.field("device_token");
        if (r.field("device_type") != null) p.deviceType = r.field("device_type");
        if (r.field("app_version") != null) p.appVersion = r.field("app_version");
        if (r.field("device_timezone") != null) p.timezone = r.field("device_timezone");
    }

    private void picture(Store.Provider p, Request r) {
        if (r.files.isEmpty()) return;
        String name = "profile_" + p.id + "_" + Store.randomHex(4) + ".jpg";
        s.files.put(name, r.files.values().iterator().next());
        p.picture = name;
    }

    private Object updateProfile(Request r) throws BackendServer.Refused {
        Store.Provider p = b.auth(r);
        String old = r.field("old_password");
        if (old == null || !Store.hash(p.salt, old).equals(p.passwordHash)) return fail(BackendServer.WRONG_PASSWORD);
        String phone = r.field("phone"), phoneCode = r.field("country_phone_code");
        if (phone != null && !phone.isEmpty() && phoneCode != null && !(phoneCode + phone).equals(p.phoneCode + p.phone)) {
            Store.Provider other = s.findByPhone(phoneCode, phone);
            if (other != null && other != p) return fail(BackendServer.PHONE_REGISTERED);
            if (!codeMatches(phoneCode + phone.trim().replaceFirst("^0+(?!$)", ""), r.field("secret"))) {
                return fail(BackendServer.WRONG_CODE);
            }
            p.phoneCode = phoneCode;
            p.phone = phone.trim().replaceFirst("^0+(?!$)", "");
        }
        if (r.field("first_name") != null && !r.field("first_name").isEmpty()) p.firstName = r.field("first_name");
        if (r.field("last_name") != null && !r.field("last_name").isEmpty()) p.lastName = r.field("last_name");
        if (r.field("email") != null) p.email = r.field("email");
        if (r.field("address") != null) p.address = r.field("address");
        if (r.field("bio") != null) p.bio = r.field("bio");
        if (r.field("zipcode") != null) p.zipcode = r.field("zipcode");
        String newPassword = r.field("new_password");
        if (newPassword != null && !newPassword.isEmpty()) p.passwordHash = Store.hash(p.salt, newPassword);
        picture(p, r);
        return s.providerData(p, r.field("token"), "profile updated");
    }

    /** A signed voice-call access token (JWT, HS256) whose identity is the driver. */
    private String voiceToken(Store.Provider p) throws Exception {
        Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
        long now = b.now() / 1000;
        JsonObject header = new JsonObject();
        header.addProperty("alg", "HS256");
        header.addProperty("typ", "JWT");
        header.addProperty("cty", "twilio-fpa;v=1");
        JsonObject incoming = new JsonObject();
        incoming.addProperty("allow", true);
        JsonObject voice = new JsonObject();
        voice.add("incoming", incoming);
        JsonObject grants = new JsonObject();
        grants.addProperty("identity", p.id);
        grants.add("voice", voice);
        JsonObject payload = new JsonObject();
        payload.addProperty("jti", "SK-local-" + now);
        payload.addProperty("iss", "SK-local");
        payload.addProperty("sub", "AC-local");
        payload.addProperty("iat", now);
        payload.addProperty("exp", now + 3600);
        payload.add("grants", grants);
        String unsigned = enc.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + enc.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(voiceKey, "HmacSHA256"));
        return unsigned + "." + enc.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.US_ASCII)));
    }
}
