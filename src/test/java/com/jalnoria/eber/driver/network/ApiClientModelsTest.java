/*
 * Runs a JDK HttpServer on a free loopback port that answers each request path with canned JSON.
 * It points ApiClient at that server and calls the real Retrofit services, so each response model
 * is filled from its actual JSON field names. Each test first registers replies for the paths it
 * will hit, then runs the call synchronously and checks the model's getters. A path with no
 * registered reply gets a 404 with an empty JSON object.
 */
package com.jalnoria.eber.driver.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalnoria.eber.driver.country.AppKeysApi;
import com.jalnoria.eber.driver.models.datamodels.Document;
import com.jalnoria.eber.driver.models.responsemodels.AppKeyResponse;
import com.jalnoria.eber.driver.models.responsemodels.CitiesResponse;
import com.jalnoria.eber.driver.models.responsemodels.DocumentResponse;
import com.jalnoria.eber.driver.models.responsemodels.EarningResponse;
import com.jalnoria.eber.driver.models.responsemodels.HeatMapResponse;
import com.jalnoria.eber.driver.models.responsemodels.TripStatusResponse;
import com.jalnoria.eber.driver.models.responsemodels.TripsResponse;
import com.jalnoria.eber.driver.models.responsemodels.VerificationCheckResponse;
import com.jalnoria.eber.driver.models.responsemodels.VerificationResponse;
import com.jalnoria.eber.driver.models.responsemodels.black_list.BlackList;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * Server replies of each response family, read through ApiClient's Retrofit into the models.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClientModelsTest {

    /**
     * Maps a request path to the body the server sends back. Each test fills it before making its
     * calls, and the server's handler reads it.
     */
    private final Map<String, String> replies = new HashMap<>();
    private HttpServer server;
    private ApiService api;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        // A backlog of 0 means the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Only the path is matched, so the query string and the request body never change the
            // reply.
            String reply = replies.get(exchange.getRequestURI().getPath());
            // An unknown path still gets a JSON body, {}, but with status 404, so Retrofit treats
            // the call as an error and body() is null.
            byte[] body = (reply != null ? reply : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(reply != null ? 200 : 404, body.length);
            // Closing the response stream ends the exchange; the declared length already matches
            // the bytes written.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The base URL is set before the service is created, so its calls reach this server's
        // port, which is new for each test.
        ApiClient.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        api = ApiClient.getRetrofit().create(ApiService.class);
    }

    @After
    public void stopServer() {
        // stop(0) closes the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    private static RequestBody json() throws Exception {
        // The same JSON body serves every call that takes one. The server ignores it, so its
        // values only make the request well formed.
        return ApiClient.toJsonBody(new JSONObject().put("provider_id", "p1").put("token", "t1"));
    }

    @Test
    public void appKeys() throws Exception {
        replies.put("/getappkeys", "{\"success\":true,\"android_provider_app_version_code\":\"42\","
                + "\"is_android_provider_app_force_update\":true}");
        // AppKeysApi is a separate interface created from the same Retrofit, so it shares the base
        // URL.
        AppKeyResponse keys = ApiClient.getRetrofit().create(AppKeysApi.class).getAppKeys().execute().body();
        // The version code arrives as a JSON string and stays a String in the model.
        assertEquals("42", keys.getAndroidProviderAppVersionCode());
        assertTrue(keys.isAndroidProviderAppForceUpdate());
    }

    @Test
    public void cities() throws Exception {
        replies.put("/citilist_selectedcountry", "{\"success\":true,\"city\":[{\"cityname\":\"Amman\"},{\"cityname\":\"Irbid\"}]}");
        CitiesResponse cities = api.getCities(json()).execute().body();
        assertEquals(2, cities.getCities().size());
        assertEquals("Irbid", cities.getCities().get(1).getCityname());
    }

    @Test
    public void documents() throws Exception {
        replies.put("/getproviderdocument", "{\"success\":true,\"documents\":[{\"_id\":\"d1\",\"name\":\"Licence\","
                + "\"option\":1,\"is_uploaded\":0,\"is_expired_date\":true,\"is_unique_code\":false,"
                + "\"expired_date\":\"2030-01-01\"}]}");
        // This reply shows that a refusal still comes as a 200 body, with success false and an
        // error_code, read here as 477.
        replies.put("/uploaddocument", "{\"success\":false,\"error_code\":477,\"document_picture\":\"\"}");
        Document document = api.getProviderDocuments(json()).execute().body().getDocuments().get(0);
        assertEquals("d1", document.getId());
        assertEquals("Licence", document.getName());
        assertEquals(1, document.getOption());
        assertTrue(document.isIsExpiredDate());
        assertFalse(document.isIsUniqueCode());
        assertEquals("2030-01-01", document.getExpiredDate());
        Map<String, RequestBody> parts = new HashMap<>();
        parts.put("document_id", ApiClient.toTextBody("d1"));
        // The file part is null here, and the reply depends only on the /uploaddocument path.
        Document upload = api.uploadDocument(null, parts).execute().body();
        assertFalse(upload.isSuccess());
        assertEquals(477, upload.getErrorCode());
    }

    @Test
    public void earnings() throws Exception {
        replies.put("/get_provider_daily_earning_detail", "{\"success\":true,\"currency\":\"JOD\","
                + "\"provider_day_earning\":{\"service_total\":12.5},"
                + "\"trips\":[{\"unique_id\":7,\"total\":10.0,\"provider_service_fees\":8.0,\"payment_mode\":1}]}");
        EarningResponse earning = api.getDailyEarnings(json()).execute().body();
        assertEquals("JOD", earning.getCurrency());
        // Nested objects and arrays map to their own models: the day's service total is a double,
        // and each trip's unique_id and payment_mode are ints.
        assertEquals(12.5, earning.getProviderDayEarning().getServiceTotal(), 0);
        assertEquals(7, earning.getTrips().get(0).getUniqueId());
        assertEquals(8.0, earning.getTrips().get(0).getProviderServiceFees(), 0);
        assertEquals(1, earning.getTrips().get(0).getPaymentMode());
    }

    @Test
    public void heatMap() throws Exception {
        replies.put("/provider_heat_map", "{\"success\":true,\"pickup_locations\":[{\"sourceLocation\":[31.9,35.9]}]}");
        HeatMapResponse heatMap = api.getHeatMap(json()).execute().body();
        assertTrue(heatMap.isSuccess());
        // sourceLocation is a two-number array read as a list, so index 1 is its second number,
        // 35.9.
        assertEquals(35.9, heatMap.getPickupLocations().get(0).getSourceLocation().get(1), 0);
    }

    @Test
    public void trips() throws Exception {
        replies.put("/gettrips", "{\"success\":true,\"is_trip_end\":1,\"trip\":{\"_id\":\"t9\",\"unique_id\":9,"
                + "\"payment_mode\":1,\"total\":4.5},\"user\":{\"first_name\":\"Rana\",\"last_name\":\"Haddad\"}}");
        replies.put("/providergettripstatus", "{\"success\":false,\"error_code\":451}");
        TripsResponse trips = api.getTrips(json()).execute().body();
        // is_trip_end is a numeric flag, read as an int rather than a boolean.
        assertEquals(1, trips.getIsTripEnd());
        assertEquals("t9", trips.getTrip().getId());
        assertEquals(4.5, trips.getTrip().getTotal(), 0);
        assertEquals("Haddad", trips.getUser().getLastName());
        // A second path on the same server gives the trip-status reply, a refusal with error code
        // 451.
        TripStatusResponse status = api.getTripStatus(json()).execute().body();
        assertFalse(status.isSuccess());
        assertEquals(451, status.getErrorCode());
    }

    @Test
    public void verification() throws Exception {
        replies.put("/verification-check", "{\"success\":false,\"message\":\"wrong code\"}");
        replies.put("/check_provider_registered", "{\"success\":false,\"error_code\":402}");
        // This call takes its four values as separate parameters instead of a JSON body, yet still
        // reaches /verification-check.
        VerificationCheckResponse check = api.checkVerification("+96270000000", "verify_account", "sms", "1234")
                .execute().body();
        assertFalse(check.isSuccess());
        assertEquals("wrong code", check.getMessage());
        VerificationResponse registered = api.checkProviderRegistered(json()).execute().body();
        assertEquals(402, registered.getErrorCode());
    }

    @Test
    public void blackList() throws Exception {
        replies.put("/get_app_blacklist", "{\"success\":true,\"data\":[{\"package_name\":\"com.fake.gps\",\"name\":\"Fake GPS\"}]}");
        BlackList blackList = api.getBlackList(json()).execute().body();
        // The list sits under data in the JSON and is read through getDataClasses, with the
        // package name behind its snake-case getter.
        assertEquals("com.fake.gps", blackList.getDataClasses().get(0).getPackage_name());
        assertEquals("Fake GPS", blackList.getDataClasses().get(0).getName());
    }

    @Test
    public void twilioAccessToken() throws Exception {
        // This path has two segments, and the handler registered on / still answers it because
        // that context matches every path.
        replies.put("/twilio/accessToken", "{\"token\":\"jwt-1\"}");
        assertEquals("jwt-1", api.getTwilioAccessToken("p1").execute().body().getToken());
    }
}
