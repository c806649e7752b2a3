package com.jalnoria.eber.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import backend.BackendServer;

import com.jalnoria.eber.driver.network.ApiClient;
import com.queencar.driver.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NewPasswordActivityTest {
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

    private static void idle() throws Exception {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void aForgottenPasswordIsResetWithTheCode() throws Exception {
        ApiClient.setBaseUrl(backend.url());
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .putExtra("phone", "790000002").putExtra("country_phone_code", "+962");
        NewPasswordActivity activity = Robolectric.buildActivity(NewPasswordActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.etNewPassword)).setText("secret2");
        ((EditText) activity.findViewById(R.id.etConfirmPassword)).setText("secret2");
        activity.findViewById(R.id.btnUpdatePassword).performClick();
        idle();
        // The flash call asks for the phone permissions; the driver goes back and gets an SMS code.
        ShadowDialog.getLatestDialog().findViewById(R.id.permissions_dialog_back).performClick();
        // the code is typed once sent; the screen moves on after a delay, so the clock moves with the wait
        Intent started = null;
        for (long end = System.currentTimeMillis() + 30_000; started == null && System.currentTimeMillis() < end; ) {
            idle();
            PhoneCode.answer(backend, "+962790000002");
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(backend.isPasswordOf(backend.providerIdByPhone("+962", "790000002"), "secret2"));
    }
}
