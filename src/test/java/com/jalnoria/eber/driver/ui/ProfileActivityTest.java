/*
 * Runs the driver profile screen and the two password-change screens under Robolectric against a
 * local BackendServer started once per class on a free port. Before each test a new account is
 * signed in and the preference store is filled, so ProfileActivity opens with known names. Tests
 * edit fields, tap the toolbar icon, give the password through save, and poll with waitFor, which
 * sleeps so network threads run and idles the main looper so the work they post is handled. Tests
 * that stop the server listen again on the same port in a finally block, so later tests can still
 * reach it.
 */
package com.jalnoria.eber.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import backend.BackendServer;

import com.jalnoria.eber.driver.SignedInDriver;
import com.jalnoria.eber.driver.Waits;
import com.jalnoria.eber.driver.components.CountryPhoneInput.PhoneInput;
import com.jalnoria.eber.driver.components.c.TextInputDialog;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.network.ApiClient;
import com.queencar.driver.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private static BackendServer backend;
    /**
     * Appended to a fixed prefix so each test signs in with its own phone: the first test gets
     * 791000000, the next 791000001, and so on.
     */
    private static int accounts;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The store ProfileActivity reads its names, phone and picture from, and the one the
     * assertions read back after a save.
     */
    private final PreferenceHelper preferences = PreferenceHelper.getInstance(app);
    /**
     * Id that SignedInDriver.signIn returns for this test's driver; it is compared with the
     * server's records to show a save reached this account.
     */
    private String providerId;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty("remoteconfig.country_url_list", backend.countryUrlList());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** A new driver, signed in as the sign-in screen leaves him. */
    @Before
    public void signIn() {
        // Set before every sign-in because the server's port is only known once it has started,
        // and because anHttpErrorReplyLeavesNoScreenBlocked points the client at another path that
        // must not leak into the next test.
        ApiClient.setBaseUrl(backend.url());
        String phone = "79100000" + accounts++;
        providerId = SignedInDriver.signIn(backend, app, phone);
        preferences.setFirstName("Sami");
        preferences.setLastName("Odeh");
        preferences.setCountryPhoneCode("+962");
        preferences.setPhone(phone);
        // Each test starts with no picture stored, so when aNewPictureIsStoredAndShown sees the
        // placeholder go GONE, that comes from the picture it picked.
        preferences.setProfilePicture("");
    }

    /**
     * Polls at most 600 times, 50 ms apart (about 30 s), and then returns without failing; callers
     * assert afterwards, so a timeout shows up as a failed assertion.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the profile and taps the toolbar's edit icon. */
    private static ProfileActivity openForEditing() throws InterruptedException {
        // setup() takes the activity through create, start and resume so its views exist; the
        // first tap on the toolbar icon turns on editing, and the next tap (in save) submits.
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        activity.findViewById(R.id.ivToolbarIcon).performClick();
        return activity;
    }

    /** Taps save and gives the password the dialog asks for; returns once the reply is handled. */
    private static void save(ProfileActivity activity, String password) throws InterruptedException {
        activity.findViewById(R.id.ivToolbarIcon).performClick();
        // The second tap opens the password prompt; a check that fails first (such as a taken
        // phone) shows no prompt, so this wait then runs its full 30 s.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TextInputDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etInputValue)).setText(password);
        dialog.findViewById(R.id.btnPositive).performClick();
        // Ends when the screen finishes after a good save, or when a dialog newer than the prompt
        // (the request's spinner) has been shown and closed again; comparing with dialog keeps the
        // dismissed prompt from ending the wait early.
        waitFor(() -> activity.isFinishing()
                || ShadowDialog.getLatestDialog() != dialog && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static String firstNameOnAFreshProfile() {
        // A new instance reads what the preferences hold now, as the profile would show after a
        // restart.
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        return ((EditText) activity.findViewById(R.id.etProfileFirstName)).getText().toString();
    }

    /** Issue 44: the e-mail edited with them is saved too. */
    @Test
    public void namesSavedWithTheRightPasswordShowAfterARestart() throws Exception {
        ProfileActivity activity = openForEditing();
        ((EditText) activity.findViewById(R.id.etProfileFirstName)).setText("Rami");
        ((EditText) activity.findViewById(R.id.etProfileEmail)).setText("rami@mail.example");
        save(activity, "secret1");
        assertTrue(activity.isFinishing());
        assertEquals("Rami", firstNameOnAFreshProfile());
        // The e-mail is read from the preferences, which a successful save updates along with the
        // names.
        assertEquals("rami@mail.example", preferences.getEmail());
    }

    /** Issue 44: a save that cannot reach the server leaves no spinner and says so. */
    @Test
    public void aSaveThatCannotReachTheServerLeavesNoSpinner() throws Exception {
        ProfileActivity activity = openForEditing();
        ((EditText) activity.findViewById(R.id.etProfileFirstName)).setText("Rami");
        // Stopped only after the screen has loaded, so the save's own request is the one that
        // fails.
        backend.stop();
        try {
            // Counted before the save, so toasts from earlier tests don't count and exactly one
            // new toast is expected.
            int toasts = ShadowToast.shownToastCount();
            save(activity, "secret1");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertFalse(activity.isFinishing());
        } finally {
            // Listens on the old port because ApiClient's base URL still points there.
            backend.listen(backend.port());
        }
    }

    /** Issue 44: in edit mode the country code opens the country list, also when the stored code is in it. */
    @Test
    public void theCountryCodeOpensTheCountryList() throws Exception {
        ProfileActivity activity = openForEditing();
        // The tap sits inside the condition, so it is repeated on each poll until the country
        // picker is the latest dialog.
        waitFor(() -> {
            activity.findViewById(R.id.tvCountryCode).performClick();
            return ShadowDialog.getLatestDialog() instanceof CountryPickerDialog;
        });
        assertTrue(ShadowDialog.getLatestDialog() instanceof CountryPickerDialog);
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        ProfileActivity activity = openForEditing();
        ((EditText) activity.findViewById(R.id.etProfileFirstName)).setText("Rami");
        save(activity, "wrong-password");
        assertFalse(activity.isFinishing());
        // A fresh screen still shows the name set in signIn, so the refused save changed nothing
        // locally.
        assertEquals("Sami", firstNameOnAFreshProfile());
    }

    @Test
    public void aNewPictureIsStoredAndShown() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ProfileActivity activity = openForEditing();
        activity.findViewById(R.id.ivProfileImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivGallery).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The gallery request is answered with a 400×300 PNG written to the cache directory,
        // passed back as a file URI.
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        File picked = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The picked image leads the profile to start the cropper; that activity is only created
        // with the intent, and its result code and data are handed back as the result.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).create().get();
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        waitFor(() -> activity.findViewById(R.id.placeholder).getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.placeholder).getVisibility());

        save(activity, "secret1");
        assertTrue(activity.isFinishing());
        String picture = preferences.getProfilePicture();
        // The stored picture is a URL on the server rather than the local file, so the upload
        // happened; the value is used as the failure message.
        assertTrue(picture, picture.startsWith(backend.url()));
        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(() -> again.findViewById(R.id.placeholder).getVisibility() == View.GONE);
        assertEquals(View.GONE, again.findViewById(R.id.placeholder).getVisibility());
    }

    @Test
    public void aPhoneOfAnotherDriverIsRefused() throws Exception {
        // This account already owns the phone that the test types into the profile.
        backend.addAccount("+962", "792222222", "other1", "Lina", "Saleh");
        ProfileActivity activity = openForEditing();
        PhoneInput phone = activity.findViewById(R.id.phoneInput);
        phone.setPhoneText("792222222");
        activity.findViewById(R.id.ivToolbarIcon).performClick();
        EditText phoneField = activity.findViewById(R.id.etPhoneNumber);
        // The phone is checked before the password is asked for; error_code_456 on the phone field
        // is the refusal.
        waitFor(() -> phoneField.getError() != null);
        assertEquals(app.getString(R.string.error_code_456), String.valueOf(phoneField.getError()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof TextInputDialog);
    }

    @Test
    public void aFreePhoneIsVerifiedBeforeItIsSaved() throws Exception {
        ProfileActivity activity = openForEditing();
        ((PhoneInput) activity.findViewById(R.id.phoneInput)).setPhoneText("793333333");
        activity.findViewById(R.id.ivToolbarIcon).performClick();
        // the phone is checked as a driver answers it (PhoneCode); then the password is given
        waitFor(() -> {
            // Each poll answers any permission or code dialog and, once the password prompt shows,
            // fills it and confirms, until the screen finishes.
            PhoneCode.answer(backend, "+962793333333");
            for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
                if (dialog instanceof TextInputDialog && dialog.isShowing()) {
                    ((EditText) dialog.findViewById(R.id.etInputValue)).setText("secret1");
                    dialog.findViewById(R.id.btnPositive).performClick();
                }
            }
            return activity.isFinishing();
        });
        assertTrue(activity.isFinishing());
        // The new phone now maps to this test's provider id, and the local store holds it too.
        assertEquals(providerId, backend.providerIdByPhone("+962", "793333333"));
        assertEquals("793333333", preferences.getPhone());
    }

    @Test
    public void thePasswordScreensChangeThePassword() throws Exception {
        ProfileOldPasswordActivity old = Robolectric.buildActivity(ProfileOldPasswordActivity.class).setup().get();
        ((EditText) old.findViewById(R.id.etOldPassword)).setText("secret1");
        old.findViewById(R.id.btnForward).performClick();
        // peek leaves the intent in the queue; getNextStartedActivity then takes it, and it opens
        // the second screen below.
        waitFor(() -> shadowOf(old).peekNextStartedActivity() != null);
        Intent next = shadowOf(old).getNextStartedActivity();
        assertEquals(ProfileNewPasswordActivity.class.getName(), next.getComponent().getClassName());

        ProfileNewPasswordActivity screen = Robolectric.buildActivity(ProfileNewPasswordActivity.class, next).setup().get();
        ((EditText) screen.findViewById(R.id.etNewPassword)).setText("newpass1");
        ((EditText) screen.findViewById(R.id.etConfirmPassword)).setText("newpass1");
        screen.findViewById(R.id.btnUpdatePassword).performClick();
        waitFor(screen::isFinishing);
        assertTrue(backend.isPasswordOf(providerId, "newpass1"));
    }

    /** Issue 44: a reply with an HTTP error status leaves both password screens as they are, and the profile without a spinner. */
    @Test
    public void anHttpErrorReplyLeavesNoScreenBlocked() throws Exception {
        // Every call below, including the profile save, goes to this path.
        ApiClient.setBaseUrl(backend.url() + "moved/");   // the stand-in answers 404 there
        ProfileOldPasswordActivity old = Robolectric.buildActivity(ProfileOldPasswordActivity.class).setup().get();
        ((EditText) old.findViewById(R.id.etOldPassword)).setText("secret1");
        old.findViewById(R.id.btnForward).performClick();
        // Waits for the HTTP calls to end, then idles once more so their replies are handled on
        // the main thread before the checks.
        waitFor(Waits::callsDone);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(old).getNextStartedActivity());

        // Built by hand, since the old-password screen started nothing; the extra carries the old
        // password as the second screen expects.
        Intent intent = new Intent().putExtra("password", "secret1");
        ProfileNewPasswordActivity screen = Robolectric.buildActivity(ProfileNewPasswordActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.etNewPassword)).setText("newpass1");
        ((EditText) screen.findViewById(R.id.etConfirmPassword)).setText("newpass1");
        screen.findViewById(R.id.btnUpdatePassword).performClick();
        waitFor(Waits::callsDone);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertTrue(backend.isPasswordOf(providerId, "secret1"));

        ProfileActivity profile = openForEditing();
        save(profile, "secret1");
        // The save's spinner is closed and the screen stays open for another try.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(profile.isFinishing());
    }

    @Test
    public void aWrongOldPasswordIsRefused() throws Exception {
        ProfileOldPasswordActivity old = Robolectric.buildActivity(ProfileOldPasswordActivity.class).setup().get();
        ((EditText) old.findViewById(R.id.etOldPassword)).setText("wrong-password");
        old.findViewById(R.id.btnForward).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // error_code_413 is the text shown for the refused old password, and no next screen is
        // started.
        assertEquals(app.getString(R.string.error_code_413), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(old).getNextStartedActivity());
    }
}
