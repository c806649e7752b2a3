/*
 * Drives RegisterActivity under Robolectric against a local BackendServer that starts with one
 * existing account. register waits until the city list has loaded, picks the first city, fills the
 * form and taps register; tests then poll with Waits.waitFor, answering the permission and code
 * dialogs through PhoneCode, until a next activity starts or a toast appears. The resend test also
 * moves the app's looper clock and the server's clock forward, so the first code has expired when
 * the second is typed.
 */
package com.jalnoria.eber.driver.ui;

import static com.jalnoria.eber.driver.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import com.jalnoria.eber.driver.Waits;
import com.jalnoria.eber.driver.components.CountryPhoneInput.PhoneInput;
import com.jalnoria.eber.driver.components.c.OtpDialog;
import com.jalnoria.eber.driver.components.c.PermissionsDialog;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.ui.SignInActivity.SignInActivity;
import com.jalnoria.eber.driver.ui.main.MainDrawerActivity;
import com.queencar.driver.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(0);
        // The phone aRegisteredPhoneIsRefused tries to register again.
        backend.addAccount("+962", "790000001", "secret1", "Sami", "Odeh");
        System.setProperty("remoteconfig.country_url_list", backend.countryUrlList());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Opens the city list, as a driver does until it offers cities (the country's list has come). */
    private static boolean citiesOffered(RegisterActivity activity) {
        // Each call opens the city dialog afresh; an empty item list means the country's cities
        // haven't arrived yet.
        activity.findViewById(R.id.tvRegisterCity).performClick();
        AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
        if (shadowOf(cities).getItems().length > 0) {
            return true;
        }
        // Closed so the next poll opens a new dialog and the latest alert dialog is always the
        // current one.
        cities.dismiss();
        return false;
    }

    /** Fills the form as a new driver does, with the first country and city offered, and sends it. */
    private static RegisterActivity register(String phone, String password) throws Exception {
        ApiClient.setBaseUrl(backend.url());
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        waitFor(() -> citiesOffered(activity));
        // Picks the first city from the dialog that citiesOffered left open on its last,
        // successful call.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((EditText) activity.findViewById(R.id.etRegisterFirstName)).setText("Lina");
        ((EditText) activity.findViewById(R.id.etRegisterLastName)).setText("Haddad");
        ((PhoneInput) activity.findViewById(R.id.phoneInput)).setPhoneText(phone);
        ((EditText) activity.findViewById(R.id.etRegisterPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.etRegisterConfirmPassword)).setText(password);
        // Returns right after the tap; callers wait for the verification and its reply.
        activity.findViewById(R.id.btnRegister).performClick();
        return activity;
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnyCall() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etRegisterFirstName)).setText("Lina");
        // Clears the dialogs recorded during setup, so a null latest dialog below means the tap
        // opened none.
        ShadowDialog.reset();

        activity.findViewById(R.id.btnRegister).performClick();

        // Only the first name is filled, and the message asks for the last name.
        assertEquals(activity.getString(R.string.msg_enter_lname), ShadowToast.getTextOfLatestToast());
        // no request was started: the progress dialog every call opens is not shown
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aNewPhoneIsVerifiedRegistersReachesTheDrawerAndSignsIn() throws Exception {
        RegisterActivity activity = register("790000077", "secret77");
        // A one-slot array, since the lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            PhoneCode.answer(backend, "+962790000077");
            started[0] = shadowOf(activity).getNextStartedActivity();
            return started[0] != null;
        });
        assertEquals(MainDrawerActivity.class.getName(), started[0].getComponent().getClassName());

        // that phone and password now sign in
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        PhoneInput phone = signIn.findViewById(R.id.phoneInput);
        // Waits until the country code is filled in, so the typed phone is read with it.
        waitFor(() -> !phone.getCountryCodeText().isEmpty());
        phone.setPhoneText("790000077");
        ((EditText) signIn.findViewById(R.id.etSignInPassword)).setText("secret77");
        signIn.findViewById(R.id.btnSignIn).performClick();
        waitFor(() -> (started[0] = shadowOf(signIn).getNextStartedActivity()) != null);
        assertEquals(MainDrawerActivity.class.getName(), started[0].getComponent().getClassName());
        // The provider id kept after sign-in is the one the server gave the new account.
        assertEquals(backend.providerIdByPhone("+962", "790000077"),
                PreferenceHelper.getInstance(activity).getProviderId());
    }

    @Test
    public void aRegisteredPhoneIsRefused() throws Exception {
        RegisterActivity activity = register("790000001", "secret2");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.error_code_456), ShadowToast.getTextOfLatestToast());
        // No code was ever sent for the taken phone.
        assertNull(backend.lastVerificationCode("+962790000001"));
    }

    /**
     * Issue 44: a code asked for again once the resend wait is over is a new one; the first has run
     * out by the time it is typed.
     */
    @Test
    public void aCodeAskedForAgainAfterTheWaitIsANewOne() throws Exception {
        RegisterActivity activity = register("790000078", "secret78");
        OtpDialog[] otp = new OtpDialog[1];
        // Unlike PhoneCode.answer, types nothing: it only keeps the code dialog once its button
        // shows an mm:ss countdown, which means the first code was sent.
        waitFor(() -> {
            for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
                if (dialog instanceof PermissionsDialog && dialog.isShowing()) {
                    dialog.findViewById(R.id.permissions_dialog_continue).performClick();
                } else if (dialog instanceof OtpDialog && dialog.isShowing()
                        && ((TextView) dialog.findViewById(R.id.btnPositive)).getText().toString().matches("\\d\\d:\\d\\d")) {
                    otp[0] = (OtpDialog) dialog;
                }
            }
            return otp[0] != null;
        });
        // the resend wait (30 s) passes, on the app's clocks and the stand-in's
        Thread.sleep(31_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        backend.advanceClock(31_000);
        // With the countdown over, the button is enabled and tapping it asks the server for a new
        // code.
        assertTrue(otp[0].findViewById(R.id.btnPositive).isEnabled());
        otp[0].findViewById(R.id.btnPositive).performClick();
        // The request for a new code must finish before the server's clock moves again.
        waitFor(Waits::callsDone);
        backend.advanceClock(100_000);   // the first code is 131 s old, past its 120 s

        Intent[] started = new Intent[1];
        waitFor(() -> {
            // lastVerificationCode gives the newest code, so the one typed is the second; the
            // first, now expired, is never used.
            PhoneCode.answer(backend, "+962790000078");
            started[0] = shadowOf(activity).getNextStartedActivity();
            return started[0] != null;
        });
        assertEquals(MainDrawerActivity.class.getName(), started[0].getComponent().getClassName());
    }
}
