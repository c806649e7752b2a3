/*
 * Drives the contact screen under Robolectric. Before each activity is built, the shared
 * preferences get a driver id and a first name. Each test then taps one button and inspects the
 * intent that the tap started. The WhatsApp and e-mail tests check the action, the URI scheme and
 * that the driver's data travels in the URI. The messenger test first makes the package manager
 * resolve the messenger URI. The last test runs the splash against a local backend so its settings
 * are fetched, then checks the contact details they give on this screen and on the Pay cash
 * screen.
 */
package com.jalnoria.eber.driver.ui;

import static com.jalnoria.eber.driver.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import backend.BackendServer;

import com.jalnoria.eber.driver.LocalNetwork;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.ui.paycash.PayCashActivity;
import com.queencar.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {
    private ContactUsActivity contactUs;

    @Before
    public void open() {
        // These are written before setup() runs onCreate, so the activity sees them from its first
        // start. The assertions below look for this id and name in the URIs that are sent.
        PreferenceHelper session = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        session.setUniqueId("4711");
        session.setFirstName("Sami");
        contactUs = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
    }

    /** Taps the button and returns the intent it started. */
    private Intent tap(int button) {
        contactUs.findViewById(button).performClick();
        // getNextStartedActivity removes and returns the next recorded intent, or null if the
        // click started nothing. Each tap must therefore be read exactly once, or a later read
        // returns an older intent.
        return shadowOf(contactUs).getNextStartedActivity();
    }

    @Test
    public void whatsAppOpensAChatWithTheDriversData() {
        Intent sent = tap(R.id.btnWhats);
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        String data = sent.getData().toString();
        // The whole URI is the assertion message, so a failure shows what the button actually
        // built.
        assertTrue(data, data.startsWith("https://api.whatsapp.com/send?phone="));
        assertTrue(data, data.contains("Driver id : 4711") && data.contains("Sami"));
    }

    @Test
    public void emailComposesAMailWithTheDriversData() {
        Intent sent = tap(R.id.btnEmail);
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        String data = sent.getData().toString();
        assertTrue(data, data.startsWith("mailto:"));
        assertTrue(data, data.contains("Driver id : 4711") && data.contains("Sami"));
    }

    @Test
    public void messengerOpensWhenInstalled() {
        // The test ties opening to the app being installed. So the shadow package manager is told
        // that an activity resolves this exact view intent before the tap.
        Intent messenger = new Intent(Intent.ACTION_VIEW, Uri.parse("fb-messenger://user/000000000000000"));
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.facebook.orca";
        app.activityInfo.name = "com.facebook.orca.Main";
        shadowOf(contactUs.getPackageManager()).addResolveInfoForIntent(messenger, app);

        Intent sent = tap(R.id.btnMessenger);
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("fb-messenger", sent.getData().getScheme());
    }

    /**
     * Issue 26: the settings the splash gets name the service's e-mail and WhatsApp number here
     * and its admin phone in Pay cash, whose text gives the driver's number code first.
     */
    @Test
    public void theServicesContactDetailsFromTheSettingsReachTheMailAndWhatsApp() throws Exception {
        LocalNetwork.only();
        // The try/finally below stops this server even when an assertion fails or the wait times
        // out.
        BackendServer backend = BackendServer.start(0);
        try {
            // The country URL list is handed to the app through this system property before the
            // splash is built, which points it at the local backend.
            System.setProperty("remoteconfig.country_url_list", backend.countryUrlList());
            PreferenceHelper session = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
            session.setCountryPhoneCode("+962"); // as sign-in stores them
            // The code and the number are stored apart, yet the Pay cash text must show them
            // joined with the code's plus sign kept.
            session.setPhone("790000001");
            Robolectric.buildActivity(SplashScreenActivity.class).setup();
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null); // the welcome screen

            // This is built only after the splash has moved on, so it sees the settings the splash
            // received.
            contactUs = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
            String mail = tap(R.id.btnEmail).getDataString();
            assertTrue(mail, mail.startsWith("mailto:support@taxi.example?"));
            // The phone query parameter carries digits only, with no leading plus sign.
            assertEquals("962790000200", tap(R.id.btnWhats).getData().getQueryParameter("phone"));

            // Pay cash has its own WhatsApp button aimed at a different settings number, the admin
            // phone, so it is checked separately.
            PayCashActivity payCash = Robolectric.buildActivity(PayCashActivity.class).setup().get();
            payCash.findViewById(R.id.btnWhats).performClick();
            Uri whatsApp = shadowOf(payCash).getNextStartedActivity().getData();
            assertEquals("962790000100", whatsApp.getQueryParameter("phone"));
            String text = whatsApp.getQueryParameter("text");
            // The trailing newline checks that the driver's number ends its own line in the
            // message text.
            assertTrue(text, text.contains("Driver Number : +962790000001\n"));
        } finally {
            backend.stop();
        }
    }
}
