/*
 * Tests the scratch-card wallet screen and the pay-cash screen under Robolectric against a
 * BackendServer started fresh for each test. start() limits the network to local, points ApiClient
 * at the server, signs a driver in and seeds the country, wallet and currency that the screens
 * read from PreferenceHelper. stop() shuts the server down after each test. typeCode drives
 * PurchaseActivity one key at a time. The tests then poll with Waits.waitFor for the asynchronous
 * reply and check both the screen and the wallet the server holds for the signed-in provider.
 */
package com.jalnoria.eber.driver.ui;

import static com.jalnoria.eber.driver.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.jalnoria.eber.driver.SignedInDriver;
import com.jalnoria.eber.driver.LocalNetwork;
import com.jalnoria.eber.driver.Waits;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.ui.paycash.PayCashActivity;
import com.jalnoria.eber.driver.ui.purchase.PurchaseActivity;
import com.queencar.driver.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** Issue 20: the wallet (scratch card) and pay cash screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * The Robolectric application, used for preferences, resource strings and the shown toast.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private String providerId;

    @Before
    public void start() throws Exception {
        LocalNetwork.only();
        // Port 0 is passed and the address is read back through backend.url(), so no port is fixed
        // in the test.
        backend = BackendServer.start(0);
        ApiClient.setBaseUrl(backend.url());
        // The returned provider id is what the tests later pass to backend.wallet to read the
        // server-side balance.
        providerId = SignedInDriver.signIn(backend, app, "790000001");
        PreferenceHelper preferences = PreferenceHelper.getInstance(app);
        // as the sign-in and the map home store them
        preferences.setCountry("Jordan");
        // The local balance starts at "0.0"; the currency code set next is the suffix the top-up
        // test expects in "15.0 JOD".
        preferences.setWallet("0.0");
        preferences.setWalletCurrencyCode("JOD");
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** Opens the wallet and types the code one key at a time, as a driver does. */
    private PurchaseActivity typeCode(String digits) throws Exception {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist before typing.
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        EditText code = activity.findViewById(R.id.edtCode);
        for (char c : digits.toCharArray()) {
            // Each digit is inserted at the cursor, not set as a whole text, so any text watcher
            // on the field sees every keystroke and the inserted dashes. Idling the main looper
            // after each key lets work posted by that watcher run before the next key.
            code.getText().insert(code.getSelectionStart(), String.valueOf(c));
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /**
     * Reads any TextView of the activity as a plain String, which the assertions compare against.
     */
    private static String text(PurchaseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void typingFormatsTheCodeAndEnablesSubmitOnlyWhenComplete() throws Exception {
        // Thirteen digits are grouped as 1234-5678-90123, and the button stays disabled; a
        // fourteenth digit gives 1234-5678-901234 and enables it, so a complete code has fourteen
        // digits.
        PurchaseActivity activity = typeCode("1234567890123");
        assertEquals("1234-5678-90123", text(activity, R.id.edtCode));
        assertFalse(activity.findViewById(R.id.btnSubmit).isEnabled());
        ((EditText) activity.findViewById(R.id.edtCode)).getText().append("4");
        // The appended key is handled only after the looper idles, so the assertions below must
        // come after this call.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1234-5678-901234", text(activity, R.id.edtCode));
        assertTrue(activity.findViewById(R.id.btnSubmit).isEnabled());
    }

    @Test
    public void aCodeTheStandInDoesNotKnowShowsTheWrongCardState() throws Exception {
        // A complete fourteen-digit code that the server was never given.
        PurchaseActivity activity = typeCode("11112222333344");
        activity.findViewById(R.id.btnSubmit).performClick();
        String wrong = app.getString(R.string.wrong_scratch_card);
        // waitFor polls until the label shows the wrong-card text; the assertion after it repeats
        // the check so a timeout fails with a clear message.
        waitFor(() -> wrong.equals(text(activity, R.id.txtLabel)));
        assertEquals(wrong, text(activity, R.id.txtLabel));
        // A rejected code must not change the server-side balance.
        assertEquals(0.0, backend.wallet(providerId), 0);
    }

    @Test
    public void aCardAddedByTheTestTopsUpTheWalletOnce() throws Exception {
        // The card is registered in its dashed form, as the field shows it after formatting, with
        // an amount of 15.
        backend.addScratchCard("5555-6666-777788", 15);
        PurchaseActivity activity = typeCode("55556666777788");
        activity.findViewById(R.id.btnSubmit).performClick();
        // The hint shows the credited amount followed by the currency code from the preferences,
        // giving "15.0 JOD".
        waitFor(() -> text(activity, R.id.txtHint).startsWith("15.0"));
        assertEquals("15.0 JOD", text(activity, R.id.txtHint));
        assertEquals(15.0, backend.wallet(providerId), 0);

        // A second activity submits the same code. It is rejected and the balance stays at 15.0,
        // so a card is credited only once.
        PurchaseActivity again = typeCode("55556666777788");
        again.findViewById(R.id.btnSubmit).performClick();
        String wrong = app.getString(R.string.wrong_scratch_card);
        waitFor(() -> wrong.equals(text(again, R.id.txtLabel)));
        assertEquals(wrong, text(again, R.id.txtLabel));
        assertEquals(15.0, backend.wallet(providerId), 0);
    }

    @Test
    public void payCashListsTheBanksOfTheDriversCountryOpensTheReceiptAndWhatsApp() throws Exception {
        // The bank list is fetched for the country "Jordan" set in start(); two banks are expected
        // for it.
        PayCashActivity activity = Robolectric.buildActivity(PayCashActivity.class).setup().get();
        RecyclerView banks = activity.findViewById(R.id.recyclerView);
        waitFor(() -> banks.getAdapter() != null && banks.getAdapter().getItemCount() == 2);
        assertEquals(2, banks.getAdapter().getItemCount());
        // Measuring and laying out the list makes it create its child views; without this
        // getChildAt(0) has no row to read.
        banks.measure(0, 0);
        banks.layout(0, 0, 1000, 2000);
        assertEquals("Arab Bank", ((TextView) banks.getChildAt(0).findViewById(R.id.txtBankName)).getText().toString());

        // The att view must start the image viewer activity for the receipt.
        activity.findViewById(R.id.att).performClick();
        Intent receipt = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZoomInImageActivity.class.getName(), receipt.getComponent().getClassName());

        // The chat button must start an ACTION_VIEW intent whose "text" query parameter begins
        // with the driver's customer type. The full data string is the failure message.
        activity.findViewById(R.id.btnWhats).performClick();
        Intent whatsApp = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsApp.getAction());
        assertTrue(whatsApp.getDataString(), whatsApp.getData().getQueryParameter("text").startsWith("Customer type : Driver"));
    }

    /** Issue 43: a bank list refused with an error status (a country the service has no banks for) is told. */
    @Test
    public void payCashTellsWhenTheBankListIsRefused() throws Exception {
        // The country is switched to one the server answers with an error status.
        PreferenceHelper.getInstance(app).setCountry("Kuwait");
        Robolectric.buildActivity(PayCashActivity.class).setup();
        // Waiting for the calls to finish and then idling lets the toast posted on the main thread
        // be shown before it is read.
        waitFor(Waits::callsDone);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.something_wrong), ShadowToast.getTextOfLatestToast());
    }
}
