package com.jalnoria.eber.driver.ui;

import static com.jalnoria.eber.driver.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import backend.BackendServer;

import com.jalnoria.eber.driver.components.CountryPhoneInput.PhoneInput;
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


@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(0);
        backend.addAccount("+962", "790000001", "secret1", "Sami", "Odeh");
        System.setProperty("remoteconfig.country_url_list", backend.countryUrlList());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Opens the city list, as a driver does until it offers cities (the country's list has come). */
    private static boolean citiesOffered(RegisterActivity activity) {
        activity.findViewById(R.id.tvRegisterCity).performClick();
        AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
        if (shadowOf(cities).getItems().length > 0) {
            return true;
        }
        cities.dismiss();
        return false;
    }

    /** Fills the form as a new driver does, with the first country and city offered, and sends it. */
    private static RegisterActivity register(String phone, String password) throws Exception {
        ApiClient.setBaseUrl(backend.url());
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        waitFor(() -> citiesOffered(activity));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((EditText) activity.findViewById(R.id.etRegisterFirstName)).setText("Lina");
        ((EditText) activity.findViewById(R.id.etRegisterLastName)).setText("Haddad");
        ((PhoneInput) activity.findViewById(R.id.phoneInput)).setPhoneText(phone);
        ((EditText) activity.findViewById(R.id.etRegisterPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.etRegisterConfirmPassword)).setText(password);
        activity.findViewById(R.id.btnRegister).performClick();
        return activity;
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnyCall() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etRegisterFirstName)).setText("Lina");
        ShadowDialog.reset();

        activity.findViewById(R.id.btnRegister).performClick();

        assertEquals(activity.getString(R.string.msg_enter_lname), ShadowToast.getTextOfLatestToast());
        // no request was started: the progress dialog every call opens is not shown
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aNewPhoneIsVerifiedRegistersReachesTheDrawerAndSignsIn() throws Exception {
        RegisterActivity activity = register("790000077", "secret77");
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
        waitFor(() -> !phone.getCountryCodeText().isEmpty());
        phone.setPhoneText("790000077");
        ((EditText) signIn.findViewById(R.id.etSignInPassword)).setText("secret77");
        signIn.findViewById(R.id.btnSignIn).performClick();
        waitFor(() -> (started[0] = shadowOf(signIn).getNextStartedActivity()) != null);
        assertEquals(MainDrawerActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(backend.providerIdByPhone("+962", "790000077"),
                PreferenceHelper.getInstance(activity).getProviderId());
    }

    @Test
    public void aRegisteredPhoneIsRefused() throws Exception {
        RegisterActivity activity = register("790000001", "secret2");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.error_code_456), ShadowToast.getTextOfLatestToast());
        assertNull(backend.lastVerificationCode("+962790000001"));
    }
}
