/*
 * Covers the welcome screen under Robolectric, with a fresh local backend for each test.
 * Preferences are cleared first, so every test starts as a first run, and the API base URL is
 * pointed at the backend. Helpers build the screen and drain the main looper, collect the text of
 * every showing dialog by walking its views, and tap list rows with touch events. The tests follow
 * the screen into other places: the permissions notice on first run only, a language choice that
 * restarts at the splash, a night mode set in the settings and applied after a simulated restart,
 * the toolbar, the black-listed app notice, and the help button.
 */
package com.jalnoria.eber.driver.ui;

import static com.jalnoria.eber.driver.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.jalnoria.eber.driver.MyApplication;
import com.jalnoria.eber.driver.Waits;
import com.jalnoria.eber.driver.components.LanguageDialog;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.ui.SettingsActivity.SettingActivity;
import com.queencar.driver.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A new server for each test, started before it and stopped after it.
     */
    private BackendServer backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        // Each test starts as a first run: the store outlives the test's application.
        PreferenceHelper.getInstance(app).clearPreferences();
        backend = BackendServer.start(0);
        // The country URL list reaches the app through this property, so any splash run in a test
        // talks to this backend.
        System.setProperty("remoteconfig.country_url_list", backend.countryUrlList());
        // The splash has set the backend's address by the time the welcome screen runs.
        ApiClient.setBaseUrl(backend.url());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work the activity posted during setup, such as showing its dialogs, before the
        // test inspects anything.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The texts of every dialog shown so far that is still showing. */
    private static String dialogTexts() {
        StringBuilder all = new StringBuilder();
        // getShownDialogs also lists dialogs that have since closed, so only those still showing
        // are read.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) all.append(texts(dialog.getWindow().getDecorView()));
        }
        return all.toString();
    }

    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        // Depth first: a text view adds its text and a line break, and a group adds its children's
        // texts in child order.
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static void tap(RecyclerView list, View row) {
        // getX and getY include any translation of the row, giving its centre in the list's
        // coordinates.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void thePermissionsAreListedOnTheFirstRunAndNotOnTheNext() {
        launch();
        String first = dialogTexts();
        assertTrue(first, first.contains(app.getString(R.string.text_permission_location)));
        assertTrue(first, first.contains(app.getString(R.string.text_permission_camera)));

        // The recorded dialogs are cleared so the first notice cannot satisfy the second check.
        // The preferences are kept, so the second launch is no longer a first run.
        ShadowDialog.reset();
        launch();
        // The permissions title is checked, because any permissions notice would carry it.
        assertFalse(dialogTexts().contains(app.getString(R.string.text_permissions_title)));
    }

    @Test
    public void anotherLanguageRestartsAtTheSplashInThatLanguage() {
        MainActivity main = launch();
        main.findViewById(R.id.tvChangeLanguage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LanguageDialog dialog = (LanguageDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rcvCountryCode);
        tap(list, list.getChildAt(1)); // العربية, "ar"
        shadowOf(Looper.getMainLooper()).idle();

        // Choosing a language finishes this screen and starts the splash, which the shadow
        // application records.
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        // The splash routes to the welcome screen, which now speaks Arabic, right to left.
        MainActivity arabic = launch();
        Button signIn = arabic.findViewById(R.id.tvSingIn);
        // The sign-in text in Arabic shows that the saved choice survives the restart through the
        // splash.
        assertEquals("تسجيل الدخول", signIn.getText().toString());
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.getWindow().getDecorView().getLayoutDirection());
    }

    /**
     * Chooses a night mode in the settings, restarts the app (its screens end with the process) and
     * follows the splash to the welcome screen.
     */
    private ActivityController<MainActivity> welcomeAfterChoosing(int nightMode) throws Exception {
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        // The id passed in is a radio button of the settings screen, and clicking it stores the
        // night-mode choice.
        settings.get().findViewById(nightMode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settings.pause().stop().destroy();
        // The new process holds no AppCompat mode until the app sets one.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
        ((MyApplication) app).onCreate();
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // peek leaves the intent in place, so the next line can take it and check where the splash
        // went.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent welcome = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), welcome.getComponent().getClassName());
        // The splash is destroyed before the welcome screen is built from the intent it started.
        splash.pause().stop().destroy();
        return Robolectric.buildActivity(MainActivity.class, welcome).setup();
    }

    /** The luminance of the screen's background and of its title's text. */
    private static double[] backgroundAndTitle(ActivityController<MainActivity> main) {
        // Reads the window background as a plain color, then measures both colors.
        int background = ((ColorDrawable) main.get().getWindow().getDecorView().getBackground()).getColor();
        TextView title = main.get().findViewById(R.id.tvToolbarTitle);
        // Color.luminance gives 0 for black and 1 for white, so the thresholds below are 0.2 for
        // dark and 0.6 for light.
        return new double[] {Color.luminance(background), Color.luminance(title.getCurrentTextColor())};
    }

    @Test
    public void nightModeChosenInTheSettingsDarkensTheWelcomeScreenAfterARestartAndNoKeepsItLight() throws Exception {
        ActivityController<MainActivity> night = welcomeAfterChoosing(R.id.rbNightModeYes);
        double[] dark = backgroundAndTitle(night);
        // Night gives a dark background with light title text. The No choice below must reverse
        // both.
        assertTrue("background " + dark[0], dark[0] < 0.2);
        assertTrue("title " + dark[1], dark[1] > 0.6);
        night.pause().stop().destroy();

        double[] light = backgroundAndTitle(welcomeAfterChoosing(R.id.rbNightModeNo));
        assertTrue("background " + light[0], light[0] > 0.6);
        assertTrue("title " + light[1], light[1] < 0.2);
    }

    /** Issue 33: with no language saved, the first start follows the device's Arabic. */
    @Test
    @Config(qualifiers = "ar")
    public void withNoLanguageSavedAnArabicDeviceStartsInArabic() {
        // The device locale comes from the qualifier, and with the preferences cleared no language
        // is saved.
        Button signIn = launch().findViewById(R.id.tvSingIn);
        assertEquals("تسجيل الدخول", signIn.getText().toString());
    }

    /** Issue 40: the welcome screen's toolbar carries no default title and no back arrow; the settings' keeps its arrow. */
    @Test
    public void theWelcomeToolbarShowsNoDefaultTitle() {
        Toolbar toolbar = launch().findViewById(R.id.myToolbar);
        // The toolbar's texts serve as the failure message, showing what title appeared.
        assertFalse(texts(toolbar), texts(toolbar).contains(app.getString(R.string.app_name)));
        assertNull(toolbar.getNavigationIcon());
        // The settings toolbar must keep its arrow, so a missing arrow is limited to the welcome
        // screen.
        Toolbar settings = Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.myToolbar);
        assertNotNull(settings.getNavigationIcon());
    }

    /** The black-listed apps' notices showing. */
    private static long badAppNotices() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog.isShowing() && dialog.findViewById(R.id.tvBadApp) != null).count();
    }

    /** Issue 40: one notice for a black-listed app, and none once it is removed while the screen is away. */
    @Test
    public void aBlackListedAppRemovedWhileAwayLeavesNoNoticeOnReturn() throws Exception {
        PackageInfo fakeGps = new PackageInfo();
        fakeGps.packageName = "com.lexa.fakegps";
        fakeGps.applicationInfo = new ApplicationInfo();
        fakeGps.applicationInfo.packageName = fakeGps.packageName;
        // Installed before the screen is built, so its first start finds the package.
        shadowOf(app.getPackageManager()).installPackage(fakeGps);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the calls to finish and a notice to show, then idles once more so that a
        // duplicate notice would also be shown before counting.
        waitFor(() -> Waits.callsDone() && badAppNotices() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, badAppNotices());

        // Paused and stopped but not destroyed, so restart and resume run the check again on the
        // same screen.
        main.pause().stop();
        shadowOf(app.getPackageManager()).removePackage(fakeGps.packageName);
        main.restart().resume();
        // Waits for the calls and idles, so a late notice would already be showing before zero is
        // asserted.
        waitFor(Waits::callsDone);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, badAppNotices());
    }

    @Test
    public void needHelpOpensContactUs() {
        MainActivity main = launch();
        main.findViewById(R.id.btnNeedHelp).performClick();
        // The help button starts the contact screen, recorded on this activity's shadow.
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactUsActivity.class.getName(), help.getComponent().getClassName());
    }
}
