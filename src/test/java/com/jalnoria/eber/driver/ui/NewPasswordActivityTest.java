package com.jalnoria.eber.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import backend.BackendServer;

import com.jalnoria.eber.driver.components.c.OtpDialog;
import com.jalnoria.eber.driver.components.c.PermissionsDialog;
import com.jalnoria.eber.driver.network.ApiClient;
import com.queencar.driver.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewPasswordActivityTest {
    /**
     * One server for the whole class, so the accounts and passwords changed by one test are seen
     * by the next; each test uses its own phone.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(0);
        backend.addAccount("+962", "790000002", "secret1", "Rami", "Haddad");
        System.setProperty("remoteconfig.country_url_list", backend.countryUrlList());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * The sleep gives background threads real time to answer. idleFor then moves the main looper's
     * clock 100 ms so delayed posts run.
     */
    private static void idle() throws Exception {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The reset screen for the phone, sent with the new password up to the SMS code. */
    private static NewPasswordActivity askForReset(String phone, String password) throws Exception {
        // Set on every call so the screen talks to this class's server whatever another test class
        // set.
        ApiClient.setBaseUrl(backend.url());
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .putExtra("phone", phone).putExtra("country_phone_code", "+962");
        NewPasswordActivity activity = Robolectric.buildActivity(NewPasswordActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.etNewPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.etConfirmPassword)).setText(password);
        activity.findViewById(R.id.btnUpdatePassword).performClick();
        idle();
        // The flash call asks for the phone permissions (once a run); the driver goes back and gets an SMS code.
        if (ShadowDialog.getLatestDialog() instanceof PermissionsDialog) {
            ShadowDialog.getLatestDialog().findViewById(R.id.permissions_dialog_back).performClick();
        }
        return activity;
    }

    @Test
    public void aForgottenPasswordIsResetWithTheCode() throws Exception {
        NewPasswordActivity activity = askForReset("790000002", "secret2");
        // the code is typed once sent; the screen moves on after a delay, so the clock moves with the wait
        Intent started = null;
        // Polls for up to 30 s of real time. answer is called every round because the code dialog
        // may not have counted down yet.
        for (long end = System.currentTimeMillis() + 30_000; started == null && System.currentTimeMillis() < end; ) {
            idle();
            PhoneCode.answer(backend, "+962790000002");
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(backend.isPasswordOf(backend.providerIdByPhone("+962", "790000002"), "secret2"));
    }

    /** Issue 44: a reset that cannot reach the server after the code is checked leaves no spinner, and says so. */
    @Test
    public void aResetThatCannotReachTheServerLeavesNoSpinner() throws Exception {
        // A separate account, so the first test's new password does not matter here.
        backend.addAccount("+962", "790000003", "secret1", "Omar", "Aziz");
        askForReset("790000003", "secret3");
        int toasts = ShadowToast.shownToastCount();
        // A negative count means the code has not been accepted yet.
        int shown = -1;   // the dialogs shown when the server went away
        try {
            for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; ) {
                idle();
                PhoneCode.answer(backend, "+962790000003");
                List<Dialog> dialogs = ShadowDialog.getShownDialogs();
                // The code dialog having closed marks the code as accepted. The dialog count at
                // that moment is taken so later dialogs can be told apart.
                if (shown < 0 && dialogs.stream().anyMatch(d -> d instanceof OtpDialog && !d.isShowing())) {
                    backend.stop();   // the code is checked; the reset itself finds the server gone
                    shown = dialogs.size();
                } else if (shown >= 0 && dialogs.size() > shown && !dialogs.get(dialogs.size() - 1).isShowing()) {
                    break;
                }
            }
            // the reset's spinner came and went, and the driver was told
            assertTrue(shown >= 0 && ShadowDialog.getShownDialogs().size() > shown);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // Exactly one toast since the reset began.
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertTrue(backend.isPasswordOf(backend.providerIdByPhone("+962", "790000003"), "secret1"));
        } finally {
            // Restarted on the same port in finally, so the base URL stays valid for later tests
            // even when an assertion fails.
            backend.listen(backend.port());
        }
    }
}
