/*
 * Exercises the driver's document screen end to end against one local backend shared by the whole
 * class. Each test signs in a new driver, opens the screen with the drawer's extra and waits until
 * its list holds three laid-out rows. Helpers act as a user would: they tap rows with real touch
 * events, answer the gallery request through the activity-result path, pick an expiry date in the
 * date picker, submit, and wait for the row to show the new number. The tests cover the rows after
 * a restart, refusals before sending, hand-off to the main drawer, picture keeping on a resend,
 * spinner cleanup when the server fails, and pinch zooming. Any time-zone change is undone after
 * each test.
 */
package com.jalnoria.eber.driver.ui;

import static com.jalnoria.eber.driver.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.jalnoria.eber.driver.SignedInDriver;
import com.jalnoria.eber.driver.LocalNetwork;
import com.jalnoria.eber.driver.ViewIds;
import com.jalnoria.eber.driver.components.ZoomInZoomOutImageView;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;
import com.jalnoria.eber.driver.network.ResponseChecker;
import com.jalnoria.eber.driver.ui.main.MainDrawerActivity;
import com.queencar.driver.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;

/** Issue 17: the driver's documents, opened as the drawer opens them (entry 4). */
@RunWith(RobolectricTestRunner.class)
public class DocumentActivityTest {
    /**
     * Started once before all tests of the class and stopped once after them, so accounts pile up
     * on it across tests.
     */
    private static BackendServer backend;
    /**
     * Grows with each sign-in, so every test uses its own number: the first test signs in as
     * 791000000, the second as 791000001. From the eleventh test on, the suffix has two digits.
     */
    private static int accounts;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The zone in force before the test's first change. It stays null when the test never changes
     * zone, and then there is nothing to restore.
     */
    private TimeZone zoneBefore;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(0);
        LocalNetwork.only();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void signIn() {
        // Reset before every test, because one test below moves the base URL to a path the backend
        // refuses.
        ApiClient.setBaseUrl(backend.url());
        String providerId = SignedInDriver.signIn(backend, app, "79100000" + accounts++);
        // Granted before any screen opens, so the camera permission is already held when the
        // picture chooser runs.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void restoreZone() throws Exception {
        // Restores only when inZone ran during the test. Since inZone keeps the first saved zone,
        // several calls still restore the original one.
        if (zoneBefore != null) inZone(zoneBefore);
    }

    /** Puts the device in the time zone; the app's shared date formats are made anew in it, as when the app starts there. */
    private void inZone(TimeZone zone) throws Exception {
        // Saves only the zone before the first change, so a second call in the same test does not
        // overwrite the original.
        if (zoneBefore == null) zoneBefore = TimeZone.getDefault();
        TimeZone.setDefault(zone);
        // Clearing the static instance field makes the next getInstance() build a new
        // ResponseChecker, and with it new date formats in the new default zone.
        Field instance = ResponseChecker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The document screen as the drawer opens it, once its list has come. */
    private ActivityController<DocumentActivity> open() throws Exception {
        // The extra marks the screen as opened from the drawer. The later builds in the spinner
        // test open it without any intent.
        Intent intent = new Intent(app, DocumentActivity.class).putExtra("is_click_inside_drawer", true);
        ActivityController<DocumentActivity> controller = Robolectric.buildActivity(DocumentActivity.class, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.rcvDocumentList);
        // Both counts must reach three. The adapter count shows the list data has arrived, and the
        // child count shows the rows are laid out, so findViewByPosition can find them.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        return controller;
    }

    private static String rowText(Activity activity, int position, int id) {
        RecyclerView list = activity.findViewById(R.id.rcvDocumentList);
        // findViewByPosition returns null for a row that is not laid out, so the position must be
        // one of the three visible rows.
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    /** Taps a row of the list and returns the upload dialog it opens. */
    private static Dialog tapRow(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rcvDocumentList);
        View row = list.getLayoutManager().findViewByPosition(position);
        // getLeft and getTop are relative to the list, so this is the row's centre in the
        // coordinates the list receives touches in.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap that goes through the list's
        // own touch handling rather than a click on the row view.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the work the tap posted, so the upload dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog shown last; callers take it to be the upload dialog the row opened.
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the dialog's picture, chooses the gallery and returns a picture from it. */
    private void choosePicture(Activity activity, Dialog dialog) throws Exception {
        dialog.findViewById(R.id.ivDocumentImage).performClick();
        // Idles so the chooser dialog opened by the picture tap is showing before its gallery
        // choice is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivGallery).performClick();
        // The gallery choice starts a content-picking intent, which the test answers itself below.
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A small file in the cache directory gives the result a real file URI for the activity to
        // read.
        File picture = new File(app.getCacheDir(), "document.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9});
        }
        // Delivers RESULT_OK with the file URI to the activity's result handling, matched to the
        // gallery intent it started.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a day a year ahead in the expiry date picker; returns it as the list shows it. */
    private static String pickExpiryDate(Dialog dialog) {
        dialog.findViewById(R.id.etExpireDate).performClick();
        // Clicking the expiry field shows a DatePickerDialog, which is then the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // One year ahead keeps the date in the future on whatever day the test runs.
        day.add(Calendar.YEAR, 1);
        // Calendar and DatePicker both count months from zero, so MONTH passes straight through.
        picker.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Formatted with the app's own display format in the current default zone, so it matches
        // the text the row shows for that day.
        return ResponseChecker.getInstance().displayDateFormat.format(day.getTime());
    }

    /** Uploads the document of the row with a picture, its number, and a future date where it has one. */
    private String upload(Activity activity, int position, String number) throws Exception {
        Dialog dialog = tapRow(activity, position);
        choosePicture(activity, dialog);
        // Only rows whose expiry field is visible get a date. For other rows null is returned, and
        // callers check no date.
        String date = dialog.findViewById(R.id.etExpireDate).getVisibility() == View.VISIBLE ? pickExpiryDate(dialog) : null;
        ((EditText) dialog.findViewById(R.id.etDocumentNumber)).setText(number);
        dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        // The upload is done when the row's number text ends with the new number. endsWith allows
        // a label in front of it.
        waitFor(() -> rowText(activity, position, R.id.tvIdNumber).endsWith(number));
        return date;
    }

    /** Issue 33: on a device east of UTC the expiry day picked is the day stored and shown, also when sent again. */
    @Test
    public void anUploadedDocumentShowsItsNumberAndDateAlsoAfterARestart() throws Exception {
        // The zone is set before the screen opens, so the display format and the dates it shows
        // are built in it.
        inZone(TimeZone.getTimeZone("Asia/Amman"));
        ActivityController<DocumentActivity> controller = open();
        // row 0: the driving licence, which needs a number and an expiry date
        String date = upload(controller.get(), 0, "DL-472913");
        assertTrue(rowText(controller.get(), 0, R.id.tvExpireDate).endsWith(date));
        assertEquals(app.getString(R.string.text_document_uploaded_ok),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogMessage)).getText().toString());
        // Destroying the screen and opening it anew makes the rows come from the backend again,
        // not from the first activity's state.
        controller.pause().stop().destroy();

        DocumentActivity again = open().get();
        assertTrue(rowText(again, 0, R.id.tvIdNumber).endsWith("DL-472913"));
        assertTrue(rowText(again, 0, R.id.tvExpireDate).endsWith(date));

        // sent again with the date it has and a new number
        Dialog dialog = tapRow(again, 0);
        ((EditText) dialog.findViewById(R.id.etDocumentNumber)).setText("DL-472914");
        dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        waitFor(() -> rowText(again, 0, R.id.tvIdNumber).endsWith("DL-472914"));
        // Compared with the date picked at the first upload, so a shift of even one day on the
        // resend fails here.
        assertTrue(rowText(again, 0, R.id.tvExpireDate).endsWith(date));
    }

    @Test
    public void aMissingDateOrNumberIsRefusedBeforeTheCall() throws Exception {
        DocumentActivity activity = open().get();
        Dialog dialog = tapRow(activity, 0);
        choosePicture(activity, dialog);
        ((EditText) dialog.findViewById(R.id.etDocumentNumber)).setText("DL-472913");
        // A picture and a number are given but no date, so submitting is refused with the date
        // message.
        dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        assertEquals(app.getString(R.string.msg_plz_enter_document_expire_date), ShadowToast.getTextOfLatestToast());
        // The dialog still showing means the submit stopped instead of sending.
        assertTrue(dialog.isShowing());

        pickExpiryDate(dialog);
        ((EditText) dialog.findViewById(R.id.etDocumentNumber)).setText(" ");
        dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        assertEquals(app.getString(R.string.msg_plz_enter_document_unique_code), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void withAllRequiredDocumentsInTheDriverGoesOnToTheMap() throws Exception {
        DocumentActivity activity = open().get();
        upload(activity, 0, "DL-472913");
        // One required document alone starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        upload(activity, 1, "ID-99812");   // the national ID, the last required one
        // The second upload completes the required set, and the screen then starts the main
        // drawer.
        assertEquals(MainDrawerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The picture the stand-in keeps for the document of the row, as the list call gives it. */
    private String pictureOf(int position) throws Exception {
        PreferenceHelper preferences = PreferenceHelper.getInstance(app);
        // Calls the document list endpoint directly with the signed-in driver's id and token, so
        // the picture is read from the server rather than from the screen.
        JSONObject body = new JSONObject().put("provider_id", preferences.getProviderId()).put("token", preferences.getSessionToken());
        return ApiClient.getRetrofit().create(ApiService.class).getProviderDocuments(ApiClient.toJsonBody(body))
                .execute().body().getDocuments().get(position).getDocumentPicture();
    }

    /** Issue 44: a document sent again without a new picture keeps its own, not the one chosen for the document before. */
    @Test
    public void aDocumentSentAgainWithoutANewPictureKeepsItsOwn() throws Exception {
        DocumentActivity activity = open().get();
        upload(activity, 0, "DL-472913");
        upload(activity, 1, "ID-99812");
        // Row 1's upload chose a picture after row 0's, and that later picture must not replace
        // row 0's on the resend below.
        String picture = pictureOf(0);
        // This tap chooses no picture; only a new number is entered.
        Dialog dialog = tapRow(activity, 0);
        ((EditText) dialog.findViewById(R.id.etDocumentNumber)).setText("DL-472914");
        dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        waitFor(() -> rowText(activity, 0, R.id.tvIdNumber).endsWith("DL-472914"));
        assertEquals(picture, pictureOf(0));
    }

    /** Issue 44: with the server out of reach an upload and the list leave no spinner, and say so; a list refused with an HTTP error leaves none either. */
    @Test
    public void withTheServerOutOfReachNoSpinnerIsLeft() throws Exception {
        DocumentActivity activity = open().get();
        Dialog dialog = tapRow(activity, 0);
        choosePicture(activity, dialog);
        pickExpiryDate(dialog);
        ((EditText) dialog.findViewById(R.id.etDocumentNumber)).setText("DL-472913");
        // Stopped before the submit, so the upload call cannot connect.
        backend.stop();
        try {
            // The count taken before the calls lets the test demand exactly one new toast per
            // failed call.
            int toasts = ShadowToast.shownToastCount();
            dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();
            // The latest dialog after the click is taken as the upload's progress dialog. Its
            // closing shows no spinner is left behind.
            Dialog uploading = ShadowDialog.getLatestDialog();
            waitFor(() -> !uploading.isShowing());
            assertEquals(toasts + 1, ShadowToast.shownToastCount());

            // A fresh screen fetches its list, which fails too and must add the second toast.
            Robolectric.buildActivity(DocumentActivity.class).setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            waitFor(() -> !loading.isShowing());
            assertEquals(toasts + 2, ShadowToast.shownToastCount());
        } finally {
            // Listening again on the same port keeps the backend's URL valid for the error check
            // below and for later tests.
            backend.listen(backend.port());
        }
        ApiClient.setBaseUrl(backend.url() + "moved/");   // the stand-in answers 404 there
        // This list call gets an HTTP error instead of a connection failure. Only the spinner
        // closing is checked here, not a toast.
        Robolectric.buildActivity(DocumentActivity.class).setup();
        Dialog refused = ShadowDialog.getLatestDialog();
        waitFor(() -> !refused.isShowing());
    }

    @Test
    public void thePictureOpensZoomable() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ZoomInImageActivity.start(host, R.drawable.receipt);
        Intent started = shadowOf(host).getNextStartedActivity();
        // The activity is built from the intent the static start helper recorded, so that intent
        // is checked to be enough to open it.
        ZoomInImageActivity activity = Robolectric.buildActivity(ZoomInImageActivity.class, started).setup().get();
        ZoomInZoomOutImageView image = activity.findViewById(ViewIds.img);
        // mapRadius(1f) maps a unit radius through the image matrix, which gives its current scale
        // factor.
        float fitted = image.getImageMatrix().mapRadius(1f);
        pinch(image, 100, 300);
        // The gap goes from 100 to 300 pixels, three times as wide, and the scale must rise by
        // more than half.
        assertTrue(image.getImageMatrix().mapRadius(1f) > fitted * 1.5f);
    }

    /** Two fingers moving apart around the view's centre, from gap `from` to gap `to` pixels. */
    private static void pinch(View view, float from, float to) {
        // The centre of the view in its own coordinates, around which both fingers move.
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        // Thirteen events run for steps 0 to 12. Step 0 puts the first finger down and step 1 the
        // second, both at the start gap. For 100 to 300 pixels, steps 2 to 11 move out through
        // 120, 140 and so on up to 300. Step 12 lifts the second finger at 300.
        int steps = 10;
        for (int step = 0; step <= steps + 2; step++) {
            // The clamp holds the fraction at 0 for steps 0 and 1 and at 1 from step 11 on. In
            // between it rises by a tenth per step.
            float gap = from + (to - from) * Math.min(steps, Math.max(0, step - 1)) / steps;
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                coords[i] = new MotionEvent.PointerCoords();
                // The fingers sit half the gap either side of the centre on one horizontal line.
                // With a gap of 100 they are 50 pixels left and right.
                coords[i].x = cx + (i == 0 ? -gap : gap) / 2;
                coords[i].y = cy;
                coords[i].pressure = 1;
                coords[i].size = 1;
            }
            // Pointer index 1 is shifted into the action, so the second finger's down and up are
            // addressed to it, not to the first finger.
            int action = step == 0 ? MotionEvent.ACTION_DOWN
                    : step == 1 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : step == steps + 2 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            // The first down carries one pointer. Every later event carries both, the pointer-up
            // included, as Android expects for a pointer-up.
            int count = step == 0 ? 1 : 2;
            // Times advance 20 ms per step from one down time, so the events read as one gesture.
            // The rest are zero meta, button, device, edge, source and flags, and a precision of
            // 1.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20L, action, count, properties, coords,
                    0, 0, 1, 1, 0, 0, 0, 0));
        }
    }
}
