/*
 * Signs in through the real sign-in screen against a local BackendServer that is started once for
 * the whole class and holds one account. The signIn helper builds the screen, lets its start-up
 * work run, fills in country code, phone and password, and clicks sign in. It then waits until
 * either an activity is started or a toast appears. The two tests use that result to tell success
 * from failure: success opens the drawer and stores the backend's provider id, while a wrong
 * password starts nothing and toasts the error text.
 */
package com.jalnoria.eber.driver.ui.SignInActivity;

import static com.jalnoria.eber.driver.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import backend.BackendServer;

import com.jalnoria.eber.driver.components.CountryPhoneInput.PhoneInput;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.ui.main.MainDrawerActivity;
import com.queencar.driver.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(0);
        backend.addAccount("+962", "790000001", "secret1", "Sami", "Odeh");
        // The property is filled from the server's own list, so any code reading
        // remoteconfig.country_url_list is given this server before any activity is built.
        System.setProperty("remoteconfig.country_url_list", backend.countryUrlList());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    private static Intent signIn(String password) throws Exception {
        ApiClient.setBaseUrl(backend.url());
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // Twenty rounds of 50 ms each, with the main looper's queued work run after every round,
        // give background start-up work about a second to post its results before the form is
        // touched.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The base URL is set again after start-up, so the sign-in call goes to the local server
        // even if start-up changed it.
        ApiClient.setBaseUrl(backend.url());
        PhoneInput phone = activity.findViewById(R.id.phoneInput);
        phone.setCountryCodeText("+962");
        phone.setPhoneText("790000001");
        ((EditText) activity.findViewById(R.id.etSignInPassword)).setText(password);
        activity.findViewById(R.id.btnSignIn).performClick();
        // A one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable; the slot stays null when only a toast appeared.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                || ShadowToast.getTextOfLatestToast() != null);
        return started[0];
    }

    @Test
    public void theRightPasswordReachesTheDrawer() throws Exception {
        Intent started = signIn("secret1");
        assertEquals(MainDrawerActivity.class.getName(), started.getComponent().getClassName());
        // The stored provider id must equal the id the backend holds for this phone, which shows
        // that the sign-in reply was saved.
        assertEquals(backend.providerIdByPhone("+962", "790000001"),
                PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).getProviderId());
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndStays() throws Exception {
        Intent started = signIn("wrong-password");
        assertNull(started);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_code_413),
                ShadowToast.getTextOfLatestToast());
    }
}
