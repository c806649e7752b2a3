package com.jalnoria.eber.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import backend.BackendServer;

import com.jalnoria.eber.driver.components.CountryPhoneInput.PhoneInput;
import com.jalnoria.eber.driver.components.c.OtpDialog;
import com.jalnoria.eber.driver.components.c.PermissionsDialog;
import com.jalnoria.eber.driver.network.ApiClient;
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

    private static void idle() throws Exception {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the form as a new driver does, with the first country and city offered, and sends it. */
    private static RegisterActivity register(String phone, String password) throws Exception {
        ApiClient.setBaseUrl(backend.url());
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        for (int i = 0; i < 60; i++) {
            idle();
        }
        ((EditText) activity.findViewById(R.id.etRegisterFirstName)).setText("Lina");
        ((EditText) activity.findViewById(R.id.etRegisterLastName)).setText("Haddad");
        ((PhoneInput) activity.findViewById(R.id.phoneInput)).setPhoneText(phone);
        activity.findViewById(R.id.tvRegisterCity).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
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
    public void aRegisteredPhoneIsRefused() throws Exception {
        RegisterActivity activity = register("790000001", "secret2");
        Intent started = null;
        for (int i = 0; i < 100 && started == null && ShadowToast.getTextOfLatestToast() == null; i++) {
            idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNull(started);
        assertEquals(activity.getString(R.string.error_code_456), ShadowToast.getTextOfLatestToast());
        assertNull(backend.lastVerificationCode("+962790000001"));
    }
}
