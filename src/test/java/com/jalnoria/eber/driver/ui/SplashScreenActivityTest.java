/*
 * Runs the splash screen against a fresh local BackendServer for each test and checks where
 * start-up leads. Without a session it opens the welcome screen, and with one it opens the drawer.
 * A blacklisted installed app, a forced update or no network each leave a blocking dialog instead.
 * Two tests subscribe to the remote config loader: one checks that config-server errors reach its
 * subscribers, the other that a subscriber leaving during its own callback does not stall the
 * splash. launch stores the token and pumps the main looper until a test-given condition holds;
 * started and dialogTexts are the two readings those conditions and assertions use.
 */
package com.jalnoria.eber.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.jalnoria.eber.driver.MyApplication;
import com.jalnoria.eber.driver.country.RemoteConfigLoader;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.provider.base.Subscriber;
import com.jalnoria.eber.driver.ui.main.MainDrawerActivity;
import com.queencar.driver.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private BackendServer backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        // A new server per test keeps accounts, blacklist entries and version settings from
        // carrying over between tests.
        backend = BackendServer.start(0);
        System.setProperty("remoteconfig.country_url_list", backend.countryUrlList());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Launches the splash with the given stored session token (null: none) and lets it run until done. */
    private SplashScreenActivity launch(String sessionToken, BooleanSupplier done) throws Exception {
        PreferenceHelper.getInstance(app).setSessionToken(sessionToken);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Up to 100 rounds of 50 ms, about five seconds in all; the loop ends early once done
        // holds, and if done never holds the test goes on and its assertions report what was
        // reached.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return splash;
    }

    private Intent started() {
        // Peeking leaves the intent in place, so the done condition and the later assertions all
        // see the same started activity.
        return shadowOf(app).peekNextStartedActivity();
    }

    /** The texts of the latest dialog if it is showing, else "". */
    private static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so a condition on non-empty text holds only while a
        // dialog is up.
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        // A depth-first walk: each TextView, buttons included since they extend TextView, adds its
        // text and a newline, and then each child is visited in order.
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void withoutSessionOpensTheWelcomeScreen() throws Exception {
        launch(null, () -> started() != null);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aStoredSessionOpensTheDrawer() throws Exception {
        launch("session-token-1", () -> started() != null);
        assertEquals(MainDrawerActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void anInstalledBlackListedAppIsNamedAndStopsTheStart() throws Exception {
        backend.addBlacklistedApp("com.example.mocklocation", "Mock Location Pro");
        // An entry whose display name is an installed package's name is named too (issue 40).
        backend.addBlacklistedApp("com.example.tracker.pro", "com.example.tracker");
        // Both packages are registered with the shadow package manager. com.example.tracker.pro
        // itself is not installed, so the second entry can only be named through its display name
        // matching an installed package.
        for (String installed : new String[] {"com.example.mocklocation", "com.example.tracker"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = installed;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        launch(null, () -> !dialogTexts().isEmpty() || started() != null);
        // Both names must appear comma-separated in this order; the dialog text serves as the
        // failure message, so a failure shows what was actually there.
        assertTrue(dialogTexts(), dialogTexts().contains("Mock Location Pro, com.example.tracker"));
        assertNull(started());
    }

    @Test
    public void aForcedUpdateShowsTheDialogAndClosingExits() throws Exception {
        // The backend is set to report this version with the flag on, and the splash must then
        // show the update-app text and open nothing.
        backend.setAppVersion("1000176", true);
        SplashScreenActivity splash = launch(null, () -> !dialogTexts().isEmpty() || started() != null);
        assertTrue(dialogTexts(), dialogTexts().contains(app.getString(R.string.text_update_app)));
        assertNull(started());
        // Closing the dialog must finish the splash activity itself, not only dismiss the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
        assertTrue(splash.isFinishing());
    }

    /** Issue 40: when every config server answers with an HTTP error, the loader reports it. */
    @Test
    public void configServersAnsweringErrorsAreReported() throws Exception {
        // The only config URL is the server's gone/ path, so each request reaches the server but
        // gets an error answer instead of a config.
        System.setProperty("remoteconfig.country_url_list", "{\"default\":[\"" + backend.url() + "gone/\"]}");
        List<String> errors = new ArrayList<>();
        // The subscriber is added before launch so the first error is not missed; state changes
        // are ignored and only error messages are kept.
        MyApplication.getAppComponent().getRemoteConfigLoader().subscribe(new Subscriber<RemoteConfigLoader.State>() {
            @Override
            public void onStateChanged(RemoteConfigLoader.State state, String byAction) {
            }

            @Override
            public void onError(String message) {
                errors.add(message);
            }
        });
        launch(null, () -> !errors.isEmpty());
        // Exactly one report is expected for the whole failed load.
        assertEquals(1, errors.size());
    }

    @Test
    public void offlineShowsTheNoInternetDialog() throws Exception {
        // A null active network is how the shadow connectivity manager is made to report no
        // connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch(null, () -> !dialogTexts().isEmpty() || started() != null);
        assertTrue(dialogTexts(), dialogTexts().contains(app.getString(R.string.msg_internet_enable)));
        assertNull(started());
    }

    /** Issue 43: a subscriber of the settings that leaves from its own callback lets the others, the splash among them, hear them. */
    @Test
    public void aSubscriberLeavingInItsCallbackLetsTheSplashGoOn() throws Exception {
        RemoteConfigLoader settings = MyApplication.getAppComponent().getRemoteConfigLoader();
        // The subscriber removes itself inside its state callback, so the loader's subscriber set
        // changes while it is being notified; the splash, another subscriber, must still get the
        // state and open the welcome screen.
        settings.subscribe(new Subscriber<RemoteConfigLoader.State>() {
            @Override
            public void onStateChanged(RemoteConfigLoader.State state, String byAction) {
                settings.unsubscribe(this);
            }

            @Override
            public void onError(String message) {
            }
        });
        launch(null, () -> started() != null);
        // Comparing with null instead of reading the component straight away makes a stalled
        // splash fail this assertion instead of throwing.
        assertEquals(MainActivity.class.getName(), started() == null ? null : started().getComponent().getClassName());
    }
}
