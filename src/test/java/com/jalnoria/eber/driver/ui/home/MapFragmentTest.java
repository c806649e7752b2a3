/*
 * Tests the map home shown inside MainDrawerActivity against one BackendServer that is shared by
 * the whole class. Requests reach it through a local HttpServer proxy that counts heat map calls.
 * Every test signs in a new account, so server state left by earlier tests does not carry over,
 * and it sets the driver's position through saved coordinates. openHome builds the activity, shows
 * the map fragment and polls settled(), which checks the app's stores and Waits.callsDone. Tests
 * then click views or drive the lifecycle, wait again, and read dialogs, toasts and services
 * through Robolectric shadows.
 */
package com.jalnoria.eber.driver.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.jalnoria.eber.driver.SignedInDriver;
import com.jalnoria.eber.driver.Waits;
import com.jalnoria.eber.driver.LocalNetwork;
import com.jalnoria.eber.driver.MyApplication;
import com.jalnoria.eber.driver.QueenCarUpdateService;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.provider.ProviderState;
import com.jalnoria.eber.driver.provider2.AppContainer;
import com.jalnoria.eber.driver.ui.main.MainDrawerActivity;
import com.queencar.driver.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    /**
     * The proxy handler increments this counter on the server's own thread;
     * heatMapRequestsOnMapHome resets and reads it.
     */
    private static final AtomicInteger heatMapRequests = new AtomicInteger();
    private static BackendServer backend;
    private static HttpServer counter;
    /**
     * A static counter that gives each test its own phone number: the first test signs in
     * 790000011, the next 790000012.
     */
    private static int accounts;
    private final Application app = RuntimeEnvironment.getApplication();
    private String providerId;

    /** The stand-in, behind a proxy that counts the heat map requests; Google's web APIs go there too. */
    @BeforeClass
    public static void start() throws Exception {
        LocalNetwork.only();
        backend = BackendServer.start(0);
        // The proxy binds to loopback on a port the system picks; url() reads that port back.
        counter = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        counter.createContext("/", exchange -> {
            String path = exchange.getRequestURI().toString();
            // Any path ending in provider_heat_map is counted before it is forwarded, including
            // failed calls.
            if (path.endsWith("provider_heat_map")) heatMapRequests.incrementAndGet();
            // substring(1) drops the leading slash of the request path so that it joins onto
            // backend.url().
            HttpURLConnection forward = (HttpURLConnection) new URL(backend.url() + path.substring(1)).openConnection();
            String method = exchange.getRequestMethod();
            forward.setRequestMethod("PATCH".equals(method) ? "POST" : method);   // HttpURLConnection has no PATCH; the stand-in routes by path
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            // The request's Content-Type is copied only when it has one, so a body keeps its
            // encoding.
            if (type != null) forward.setRequestProperty("Content-Type", type);
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Output is switched on only when there is a body, because HttpURLConnection turns a
            // GET with output enabled into a POST.
            if (body.length > 0) {
                forward.setDoOutput(true);
                try (OutputStream out = forward.getOutputStream()) { out.write(body); }
            }
            int code = forward.getResponseCode();
            // For status 400 and above, getInputStream throws, so the error stream is read
            // instead. That stream can be null, which gives an empty reply.
            InputStream in = code < 400 ? forward.getInputStream() : forward.getErrorStream();
            byte[] reply = in == null ? new byte[0] : in.readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // -1 tells HttpServer that no body follows; a length of 0 would mean a chunked body.
            exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(reply); }
        });
        counter.start();
        // Maps web calls are sent to the proxy's maps/ path, so they reach the local server as
        // well.
        System.setProperty("maps.base.url", url() + "maps/");
    }

    @AfterClass
    public static void stop() {
        // Stops the proxy with no delay before stopping the server it forwards to.
        counter.stop(0);
        backend.stop();
    }

    private static String url() {
        return "http://127.0.0.1:" + counter.getAddress().getPort() + "/";
    }

    /** A new driver of Amman, signed in, standing in Amman. */
    @Before
    public void signIn() {
        // Every app call goes through the proxy, so heat map requests are counted.
        ApiClient.setBaseUrl(url());
        // The pre-increment makes accounts start at 1, so the number suffix starts at 11.
        providerId = SignedInDriver.signIn(backend, app, "7900000" + (10 + ++accounts));
        // These are the coordinates the home reads as the driver's current position.
        standAt(31.9539, 35.9106);
    }

    private void standAt(double latitude, double longitude) {
        PreferenceHelper.getInstance(app).saveLatitude(latitude);
        PreferenceHelper.getInstance(app).saveLongitude(longitude);
    }

    /** An approved driver with an approved vehicle and all his documents. */
    private void approvedWithVehicle() {
        // The make, plate and model given here are what homeShowsTheCarAndTheChosenTypes expects
        // to see in the car views.
        backend.addVehicle(providerId, "Toyota", "12-3456", "Corolla", "white", "2020", true);
        backend.approveDriver(providerId);
        backend.uploadRequiredDocuments(providerId);
    }

    /**
     * Polls every 50 ms for up to 30 s and idles the main looper each round, so callbacks posted
     * from network threads run. On timeout it returns silently, which is why callers assert
     * afterwards.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
    }

    /** Every store of the home has its state and no call of the app is under way. */
    private static boolean settled() {
        AppContainer stores = MyApplication.getAppComponent();
        ProviderState provider = stores.getProviderStore().getValue();
        // The provider store must hold a loaded state, and the city type, settings and service
        // type stores must each hold a value.
        return provider != null && provider.isLoaded() && stores.getCityTypeStore().getValue() != null
                && stores.getSettingsStore().getValue() != null && stores.getServiceTypeStore().getValue() != null
                && Waits.callsDone();
    }

    private ActivityController<MainDrawerActivity> openHome() throws Exception {
        ActivityController<MainDrawerActivity> controller = Robolectric.buildActivity(MainDrawerActivity.class).setup();
        // The map fragment is shown directly instead of waiting for the drawer's routing delay.
        controller.get().showMapFragment();
        waitFor(MapFragmentTest::settled);
        return controller;
    }

    private static String text(MainDrawerActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** The showing dialog whose message starts with the text, or null. */
    private static Dialog dialogSaying(String message) {
        // getShownDialogs also keeps dialogs that were closed, so only those still showing are
        // searched.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView view = dialog.isShowing() ? dialog.findViewById(R.id.tvDialogMessage) : null;
            if (view != null && view.getText().toString().startsWith(message)) return dialog;
        }
        return null;
    }

    /** The check box of the type's card in the home's list. */
    private static CheckBox typeBox(MainDrawerActivity home, String typeName) {
        RecyclerView list = home.findViewById(R.id.rcvSelectTypes);
        // Only cards that already have child views are searched; a type whose card is not laid out
        // ends in the AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (typeName.equals(((TextView) card.findViewById(R.id.tvCarType)).getText().toString())) {
                return card.findViewById(R.id.cbSelectType);
            }
        }
        throw new AssertionError("no card for " + typeName);
    }

    private boolean started(Intent intent) {
        // A started service counts only when its component is QueenCarUpdateService.
        return intent != null && QueenCarUpdateService.class.getName().equals(intent.getComponent().getClassName());
    }

    @Test
    public void homeShowsTheCarAndTheChosenTypes() throws Exception {
        approvedWithVehicle();
        MainDrawerActivity home = openHome().get();

        assertEquals("Toyota Corolla", text(home, R.id.tvCarName));
        assertEquals("12-3456", text(home, R.id.tvCarPlateNo));
        // Three types are listed for the vehicle, and Comfort is checked by default.
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.rcvSelectTypes)).getAdapter().getItemCount());
        assertTrue(typeBox(home, "Comfort").isChecked());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llGoOnLine).getVisibility());
    }

    @Test
    public void goingOnlineAndOfflineChangesTheStateAndTheLocationService() throws Exception {
        approvedWithVehicle();
        // With overlay permission denied, going online opens a dialog first, which the test then
        // closes.
        ShadowSettings.setCanDrawOverlays(false);
        MainDrawerActivity home = openHome().get();
        // Services started while the home opened are cleared, so the next one read is the one
        // started by going online.
        shadowOf(app).clearStartedServices();

        home.findViewById(R.id.btnGoOnlineDialog).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();   // overlay: "no" still goes online
        waitFor(() -> backend.isOnline(providerId) && settled());

        assertTrue(backend.isOnline(providerId));
        assertTrue(started(shadowOf(app).getNextStartedService()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlGoOffLine).getVisibility());

        // A fake running-service list is installed so the app sees QueenCarUpdateService running
        // and stops it when the driver goes offline.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, QueenCarUpdateService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        home.findViewById(R.id.btnGoOffline).performClick();
        waitFor(() -> !backend.isOnline(providerId) && settled());

        assertFalse(backend.isOnline(providerId));
        assertTrue(started(shadowOf(app).getNextStoppedService()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.llGoOnLine).getVisibility());
    }

    @Test
    public void aRefusedToggleStateLeavesTheDriverOffline() throws Exception {
        approvedWithVehicle();
        // Overlay permission is granted, so no overlay dialog comes in the way of the refused
        // toggle.
        ShadowSettings.setCanDrawOverlays(true);
        MainDrawerActivity home = openHome().get();
        shadowOf(app).clearStartedServices();
        // The driver is declined after the home has loaded, so the screen still offers going
        // online but the server refuses it.
        backend.declineDriver(providerId);

        home.findViewById(R.id.btnGoOnlineDialog).performClick();
        waitFor(MapFragmentTest::settled);

        assertFalse(backend.isOnline(providerId));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(View.GONE, home.findViewById(R.id.rlGoOffLine).getVisibility());
        // The refusal is shown as the error_code_420 string, no service is started and the
        // go-offline panel stays hidden.
        assertEquals(app.getString(R.string.error_code_420), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aBlockedDriverSeesTheNotice() throws Exception {
        approvedWithVehicle();
        // Blocked for 2 × 86,400,000 ms, that is two days, which the notice must end with.
        backend.blockDriver(providerId, "blocked", 2 * 86_400_000L);
        openHome();
        waitFor(() -> dialogSaying(app.getString(R.string.msg_blocked_contact_support)) != null);

        TextView notice = dialogSaying(app.getString(R.string.msg_blocked_contact_support)).findViewById(R.id.tvDialogMessage);
        assertTrue(notice.getText().toString().endsWith(" 2 days."));
    }

    @Test
    public void aDriverInAnotherCityMovesThereFromTheVisitorDialog() throws Exception {
        approvedWithVehicle();
        // A position in a different city from the account's own triggers the visitor dialog.
        standAt(32.5556, 35.8500);   // Irbid
        openHome();
        waitFor(() -> dialogSaying(app.getString(R.string.msg_visitor_type_exist)) != null);

        dialogSaying(app.getString(R.string.msg_visitor_type_exist)).findViewById(R.id.btnPositive).performClick();
        AppContainer stores = MyApplication.getAppComponent();
        // The city id is read from the city type store after the click, and the provider's city
        // must come to match it.
        String irbid = stores.getCityTypeStore().getValue().getCityDetail().getId();
        waitFor(() -> irbid.equals(stores.getProviderStore().getValue().getProvider().getCityid()) && settled());

        assertEquals(irbid, stores.getProviderStore().getValue().getProvider().getCityid());
    }

    private void install(String packageName) {
        // A minimal PackageInfo is enough for the shadow package manager to list the package as
        // installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The black-listed apps' notices showing. */
    private static long badAppNotices() {
        // Counts dialogs that are still showing and contain a tvBadApp view.
        return ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog.isShowing() && dialog.findViewById(R.id.tvBadApp) != null).count();
    }

    @Test
    public void aBlacklistedAppOnThePhoneIsNamed() throws Exception {
        approvedWithVehicle();
        // This package is already on the server's black-list. The notice must show the entry's
        // display name, not the package name.
        install("com.lexa.fakegps");
        openHome();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());

        assertEquals("Fake GPS Location", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvBadApp)).getText().toString());
    }

    /** Issue 40: an entry whose display name is the installed package's name names it too. */
    @Test
    public void aBlacklistEntryMatchedByItsDisplayNameIsNamed() throws Exception {
        // The entry's display name equals the package installed next, and that is the only way the
        // installed package matches it.
        backend.addBlacklistedApp("com.example.tracker.pro", "com.example.tracker");
        install("com.example.tracker");
        openHome();
        waitFor(() -> badAppNotices() > 0);

        assertEquals("com.example.tracker", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvBadApp)).getText().toString());
    }

    /** Issue 40: each return to the map shows one notice while the app is there, and none once it is removed. */
    @Test
    public void aBlacklistedAppRemovedWhileAwayLeavesNoNoticeOnReturn() throws Exception {
        approvedWithVehicle();
        install("com.lexa.fakegps");
        ActivityController<MainDrawerActivity> controller = openHome();
        // A pause and stop followed by a restart and resume stand for leaving the map and coming
        // back, and the test expects exactly one notice afterwards.
        controller.pause().stop();
        controller.restart().resume();
        waitFor(MapFragmentTest::settled);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, badAppNotices());

        controller.pause().stop();
        // The package is removed while the activity is stopped, so no notice may show after the
        // next return.
        shadowOf(app.getPackageManager()).removePackage("com.lexa.fakegps");
        controller.restart().resume();
        waitFor(MapFragmentTest::settled);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, badAppNotices());
    }

    /** Issue 40: the black-list reply that comes after the driver left the map is dropped. */
    @Test
    public void leavingBeforeTheBlacklistRepliesIsQuiet() throws Exception {
        // There is no wait for settled here: the activity is destroyed at once, so the black-list
        // reply arrives only after it is gone.
        ActivityController<MainDrawerActivity> controller = Robolectric.buildActivity(MainDrawerActivity.class).setup();
        controller.get().showMapFragment();
        // Destroying the activity before the reply is what makes any notice shown afterwards
        // wrong.
        controller.pause().stop().destroy();
        waitFor(Waits::callsDone);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, badAppNotices());
    }

    /** Issue 40: a pinch on the map before it is ready goes to the map view. */
    @Test
    public void twoFingersOnTheMapBeforeItIsReadyAreTaken() throws Exception {
        // The test has no assertion; it passes as long as dispatching these touches to the map
        // before it is ready throws nothing.
        View map = openHome().get().findViewById(R.id.mapView);
        // Two pointers: the first keeps id 0 at (0, 0), the second gets id 1 at (200, 200).
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        fingers[1].id = 1;
        at[1].x = at[1].y = 200;
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The pointer index 1 is shifted into the action, so the event is read as the second
        // finger going down; pointer up is built the same way.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_POINTER_UP
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void aTypeSwitchedOffStaysOffAfterARestart() throws Exception {
        approvedWithVehicle();
        ActivityController<MainDrawerActivity> controller = openHome();

        typeBox(controller.get(), "Comfort").performClick();
        // The server settings must hold at most one enabled type: skip(1) on the enabled values
        // finds nothing unless a second one is on. The activity is then destroyed and reopened.
        waitFor(() -> !backend.typeSettings(providerId).values().stream().filter(on -> on).skip(1).findAny().isPresent() && settled());
        controller.pause().stop().destroy();

        assertFalse(typeBox(openHome().get(), "Comfort").isChecked());
    }

    /** Opens the map home with the heat map set as the settings screen stores it; the requests it made within 3 s. */
    private int heatMapRequestsOnMapHome(boolean showHeatMap) throws Exception {
        PreferenceHelper.getInstance(app).setShowHeatMap(showHeatMap);
        heatMapRequests.set(0);
        // Unlike openHome, this does not wait for settled, so the count covers a fixed window.
        ActivityController<MainDrawerActivity> controller = Robolectric.buildActivity(MainDrawerActivity.class).setup();
        controller.get().showMapFragment();
        // Sixty rounds of 50 ms give about 3 s, and the looper is idled each round so the heat map
        // work can run.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The count is read before the activity is destroyed, so requests made during teardown are
        // left out.
        int requests = heatMapRequests.get();
        controller.pause().stop().destroy();
        return requests;
    }

    @Test
    public void heatMapRequestsOnlyWhenTurnedOn() throws Exception {
        // With the heat map off no request may reach the proxy; with it on at least one must.
        assertEquals(0, heatMapRequestsOnMapHome(false));
        assertTrue(heatMapRequestsOnMapHome(true) > 0);
    }

    /** Issue 40: heat map points that come before the map is ready are left for a later run. */
    @Test
    public void heatMapPointsBeforeTheMapIsReadyDoNotStopTheScreen() throws Exception {
        // A second account placed near the driver makes the heat map reply carry points, which
        // arrive before the map is ready.
        String other = backend.addAccount("+962", "7911110000", "secret1", "Rami", "Haddad");
        backend.setPosition(other, 31.9550, 35.9120);
        assertTrue(heatMapRequestsOnMapHome(true) > 0);
    }
}
