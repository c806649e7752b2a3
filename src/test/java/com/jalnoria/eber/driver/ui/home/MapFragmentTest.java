package com.jalnoria.eber.driver.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import backend.BackendServer;

import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.ui.main.MainDrawerActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AtomicInteger heatMapRequests = new AtomicInteger();
    private BackendServer backend;
    private HttpServer counter;

    /** Passes every call on to the backend stand-in, counting the heat map requests on the way. */
    @Before
    public void start() throws Exception {
        backend = BackendServer.start(0);
        counter = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        counter.createContext("/", exchange -> {
            String path = exchange.getRequestURI().toString();
            if (path.endsWith("provider_heat_map")) heatMapRequests.incrementAndGet();
            HttpURLConnection forward = (HttpURLConnection) new URL(backend.url() + path.substring(1)).openConnection();
            forward.setRequestMethod(exchange.getRequestMethod());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null) forward.setRequestProperty("Content-Type", type);
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (body.length > 0) {
                forward.setDoOutput(true);
                try (OutputStream out = forward.getOutputStream()) { out.write(body); }
            }
            int code = forward.getResponseCode();
            InputStream in = code < 400 ? forward.getInputStream() : forward.getErrorStream();
            byte[] reply = in == null ? new byte[0] : in.readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(reply); }
        });
        counter.start();
        ApiClient.setBaseUrl("http://127.0.0.1:" + counter.getAddress().getPort() + "/");
        String providerId = backend.addAccount("+962", "790000001", "secret1", "Sami", "Odeh");
        PreferenceHelper preferences = PreferenceHelper.getInstance(app);
        preferences.setProviderId(providerId);
        preferences.setSessionToken(backend.signIn(providerId));
    }

    @After
    public void stop() {
        counter.stop(0);
        backend.stop();
    }

    /** Opens the map home with the heat map set as the settings screen stores it; the requests it made within 3 s. */
    private int heatMapRequestsOnMapHome(boolean showHeatMap) throws Exception {
        PreferenceHelper.getInstance(app).setShowHeatMap(showHeatMap);
        heatMapRequests.set(0);
        ActivityController<MainDrawerActivity> controller = Robolectric.buildActivity(MainDrawerActivity.class).setup();
        controller.get().showMapFragment();
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int requests = heatMapRequests.get();
        controller.pause().stop().destroy();
        return requests;
    }

    @Test
    public void heatMapRequestsOnlyWhenTurnedOn() throws Exception {
        assertEquals(0, heatMapRequestsOnMapHome(false));
        assertTrue(heatMapRequestsOnMapHome(true) > 0);
    }
}
