package com.jalnoria.eber.driver;

import static com.jalnoria.eber.driver.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;

import backend.BackendServer;

import com.jalnoria.eber.driver.helpers.LocationStorage;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.ui.home.MapFragment;
import com.jalnoria.eber.driver.ui.main.MainDrawerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Location reporting while online (fixes fed to the service's listener), and the restart after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class QueenCarUpdateServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences the app code reads, so settings written here reach the service.
     */
    private final PreferenceHelper preferences = PreferenceHelper.getInstance(app);
    /**
     * Services started by startService, destroyed in stop.
     */
    private final List<ServiceController<QueenCarUpdateService>> services = new ArrayList<>();
    private BackendServer backend;
    private String providerId;

    @Before
    public void start() throws Exception {
        backend = BackendServer.start(0);
        ApiClient.setBaseUrl(backend.url());
        // Clears a session left by an earlier test before signing in.
        preferences.clearSession();
        providerId = SignedInDriver.signIn(backend, app, "790000001");
        // Fine, coarse and background location are granted, so the service can ask for updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void stop() {
        for (ServiceController<QueenCarUpdateService> service : services) service.destroy();
        backend.stop();
    }

    /**
     * Feeds the fix, again at each turn of the wait as a standing phone's GPS repeats it, until the
     * condition holds: the service's start may still overwrite its location with the fused client's
     * late last fix (none here).
     */
    public static void feed(QueenCarUpdateService service, Location fix, BooleanSupplier condition) throws Exception {
        // The condition is checked before each feed, so feeding stops as soon as it holds.
        waitFor(() -> {
            if (condition.getAsBoolean()) return true;
            service.onLocationChanged(fix);
            return false;
        });
    }

    /** A fix as the fused client gives it; n spaces them ten minutes apart for the smoothing filter. */
    public static Location fix(double latitude, double longitude, int n) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // An accuracy of 1 m.
        location.setAccuracy(1);
        // Ten minutes is 600,000 ms: n = 0 is the base time, and n = 2 comes 1,200,000 ms later.
        location.setTime(1_700_000_000_000L + n * 600_000L);
        return location;
    }

    private QueenCarUpdateService startService(Intent intent) {
        ServiceController<QueenCarUpdateService> service =
                Robolectric.buildService(QueenCarUpdateService.class, intent).create().startCommand(0, 1);
        services.add(service);
        return service.get();
    }

    /** The driver is online and runs a trip, as the trip screen leaves it. */
    private QueenCarUpdateService startServiceOnTrip() {
        // Online status 1 with an active trip id.
        preferences.setOnlineStatus(1);
        preferences.setTripId("trip-1");
        preferences.setTripActive(true);
        return startService(null);
    }

    private boolean lastPointIs(double latitude, double longitude) {
        List<double[]> points = backend.locationPoints(providerId);
        if (points.isEmpty()) return false;
        double[] last = points.get(points.size() - 1);
        // Within 1e-4 degrees, about 11 m of latitude.
        return Math.abs(last[0] - latitude) < 1e-4 && Math.abs(last[1] - longitude) < 1e-4;
    }

    private Intent startedLocationService() {
        // Drains the started services, skipping others, and returns the first one for the location
        // service; each call uses up the intents it reads.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (QueenCarUpdateService.class.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        return null;
    }

    @Test
    public void goingOnlineStartsTheServiceThatReportsEachNewLocation() throws Exception {
        backend.addVehicle(providerId, "Corolla", "12-34567", "Corolla", "white", "2020", true);
        backend.approveDriver(providerId);
        MainDrawerActivity activity = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        // The map fragment is shown, so it can be found by its tag.
        activity.showMapFragment();
        // Services started before going online are cleared, so the wait sees only the one that
        // going online starts.
        shadowOf(app).clearStartedServices();
        ((MapFragment) activity.getSupportFragmentManager().findFragmentByTag("MapFragment")).updateActiveStatus(1);
        // A one-element array lets the lambda hand the intent out.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = startedLocationService()) != null);
        assertTrue(backend.isOnline(providerId));
        // The started intent is run as the service here, as the system would run it.
        QueenCarUpdateService service = startService(started[0]);
        feed(service, fix(31.9500, 35.9100, 0), () -> lastPointIs(31.9500, 35.9100));
        feed(service, fix(31.9600, 35.9200, 1), () -> lastPointIs(31.9600, 35.9200));
    }

    @Test
    public void pointsMadeWhileTheStandInIsDownAreSentLaterInOneBatch() throws Exception {
        QueenCarUpdateService service = startServiceOnTrip();
        LocationStorage unsent = new LocationStorage(app);
        int port = backend.port();
        backend.stop();
        feed(service, fix(31.9500, 35.9100, 0), () -> unsent.getLocation().length() == 1);
        feed(service, fix(31.9510, 35.9100, 1), () -> unsent.getLocation().length() == 2);
        backend.listen(port);
        feed(service, fix(31.9520, 35.9100, 2), () -> backend.locationPoints(providerId).size() == 3);
        List<double[]> points = backend.locationPoints(providerId);
        for (int i = 0; i < 3; i++) assertEquals(31.9500 + i * 0.001, points.get(i)[0], 1e-4);
        // The stored points are cleared after the batch is accepted.
        waitFor(() -> unsent.getLocation().length() == 0);
    }

    @Test
    public void aJumpTheFilterRejectsIsNotSent() throws Exception {
        QueenCarUpdateService service = startServiceOnTrip();
        feed(service, fix(31.9500, 35.9100, 0), () -> lastPointIs(31.9500, 35.9100));
        // One degree of latitude, about 111 km, in ten minutes is about 185 m/s, which the filter
        // logs as too fast and drops.
        feed(service, fix(32.9500, 35.9100, 1), () -> ShadowLog.getLogsForTag("LocationFilter").stream().anyMatch(l -> l.msg.equals("too fast speed")));
        feed(service, fix(31.9510, 35.9100, 2), () -> lastPointIs(31.9510, 35.9100));
        // No sent point reached latitude 32, so the jump was not sent.
        for (double[] point : backend.locationPoints(providerId)) assertTrue(point[0] < 32);
    }

    /** Issue 41: a sent point carries the heading from the point before. */
    @Test
    public void aTripsPointCarriesItsHeading() throws Exception {
        QueenCarUpdateService service = startServiceOnTrip();
        feed(service, fix(31.9500, 35.9100, 0), () -> lastPointIs(31.9500, 35.9100));
        feed(service, fix(31.9500, 35.9200, 1), () -> lastPointIs(31.9500, 35.9200));
        // Only longitude grows between the two points, so the heading is east, 90 degrees within
        // 1.
        assertEquals(90, backend.bearing(providerId), 1);   // due east
    }

    /** Issue 41: a trip's first point made without a connection is kept for later. */
    @Test
    public void aTripsFirstPointWithoutAConnectionIsKept() throws Exception {
        // No active network, so the first point cannot be sent.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        QueenCarUpdateService service = startServiceOnTrip();
        LocationStorage unsent = new LocationStorage(app);
        feed(service, fix(31.9500, 35.9100, 0), () -> unsent.getLocation().length() == 1);
    }

    /** Issue 41: with the app in the background, GPS off takes the driver offline, and GPS on brings them back. */
    @Test
    public void inTheBackgroundGpsOffTakesTheDriverOfflineAndBackOnline() throws Exception {
        backend.addVehicle(providerId, "Corolla", "12-34567", "Corolla", "white", "2020", true);
        backend.approveDriver(providerId);
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE; // no screen shown
        // The app's one process is reported at foreground-service importance.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // GPS starts off while the stored status says online.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        preferences.setOnlineStatus(1);
        startService(null);
        // The service sees GPS off and sets the status to 0.
        waitFor(() -> preferences.getOnlineStatus() == 0);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        waitFor(() -> backend.isOnline(providerId) && preferences.getOnlineStatus() == 1);
    }

    @Test
    public void bootStartsTheServiceOnlyWithASession() throws Exception {
        // A boot broadcast with the session from start must start the location service.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(startedLocationService());
        // Without a session the same broadcast starts no service at all.
        preferences.setSessionToken(null);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
