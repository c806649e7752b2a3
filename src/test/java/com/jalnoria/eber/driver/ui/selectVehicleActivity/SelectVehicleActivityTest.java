/*
 * Robolectric tests that drive the driver's vehicles screen against a local backend shared by
 * every test in the class, checking both what the screens show and what the backend stored. Each
 * test signs in a fresh driver, opens SelectVehicleActivity, and reaches AddVehicleDetailActivity
 * by building it from the intent the vehicles screen recorded, because Robolectric only records
 * started activities and does not launch them. Network replies come back asynchronously, so
 * results are polled with waitFor rather than asserted at once. The vehicles controller is paused
 * and stopped while the detail screen is in front, then restarted and resumed so the list loads
 * again.
 */
package com.jalnoria.eber.driver.ui.selectVehicleActivity;

import static com.jalnoria.eber.driver.Waits.waitFor;
import static org.junit.Assert.assertEquals;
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
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.jalnoria.eber.driver.SignedInDriver;
import com.jalnoria.eber.driver.LocalNetwork;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.ui.addVehicleDetailActivity.AddVehicleDetailActivity;
import com.jalnoria.eber.driver.ui.main.MainDrawerActivity;
import com.queencar.driver.R;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;

/** Issue 16: the driver's vehicles, opened as the drawer opens them (entry 2). */
@RunWith(RobolectricTestRunner.class)
public class SelectVehicleActivityTest {
    /**
     * Started once in startBackend and shared by all tests, so its vehicles, sessions and settings
     * outlive a single test; separate accounts keep tests apart.
     */
    private static BackendServer backend;
    /**
     * Appended to a fixed prefix and then incremented, so each test signs in a new phone number:
     * the first test uses 792000000, the second 792000001, and the eleventh 7920000010.
     */
    private static int accounts;
    private final Application app = RuntimeEnvironment.getApplication();
    private String providerId;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty("maps.base.url", backend.mapsUrl());
        LocalNetwork.only();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void signIn() {
        // Set before signing in, so the app's API calls in this test reach the local backend.
        ApiClient.setBaseUrl(backend.url());
        providerId = SignedInDriver.signIn(backend, app, "79200000" + accounts++);
        PreferenceHelper preferences = PreferenceHelper.getInstance(app);
        preferences.saveLatitude(31.9539);   // Amman
        preferences.saveLongitude(35.9106);
        // Granted ahead of time so the camera test reaches the capture intent without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The camera test writes its picture under getExternalFilesDir, which needs mounted
        // external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The vehicles screen as the drawer opens it, once it shows that many vehicles. */
    private ActivityController<SelectVehicleActivity> openVehicles(int count) throws Exception {
        Intent intent = new Intent(app, SelectVehicleActivity.class).putExtra("isEnable", true);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // requests have already begun.
        ActivityController<SelectVehicleActivity> controller = Robolectric.buildActivity(SelectVehicleActivity.class, intent).setup();
        // Passing -1 waits until shown reports -1, which is true while the list is hidden or not
        // every row is laid out; for a driver with no vehicles this returns without waiting for
        // rows.
        waitFor(() -> shown(controller.get(), R.id.rcvSelectVehicle) == count);
        return controller;
    }

    private static int shown(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        // Counts only when the list is visible and every adapter item has a laid-out child; with 3
        // items but 2 children it gives -1. Callers rely on this so that row() then finds each
        // position.
        return list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == list.getChildCount()
                ? list.getChildCount() : -1;
    }

    private static View row(Activity activity, int listId, int position) {
        // findViewByPosition gives null for a position that is not laid out, which is why callers
        // first wait on shown.
        return ((RecyclerView) activity.findViewById(listId)).getLayoutManager().findViewByPosition(position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Opens the detail screen that the vehicles screen started. */
    private static AddVehicleDetailActivity openDetail(Activity vehicles) {
        // getNextStartedActivity removes the intent from the queue it returns it from, so each
        // started activity can be opened only once.
        Intent started = shadowOf(vehicles).getNextStartedActivity();
        // Building from the recorded intent carries over whatever extras the vehicles screen put
        // on it, such as which vehicle to edit.
        return Robolectric.buildActivity(AddVehicleDetailActivity.class, started).setup().get();
    }

    private static void fill(Activity detail, String name, String model, String plate, String color) {
        ((EditText) detail.findViewById(R.id.edtVehicleName)).setText(name);
        ((EditText) detail.findViewById(R.id.edtVehicleModel)).setText(model);
        ((EditText) detail.findViewById(R.id.edtVehiclePlateNo)).setText(plate);
        ((EditText) detail.findViewById(R.id.edtVehicleColor)).setText(color);
    }

    @Test
    public void anAddedVehicleShowsInTheList() throws Exception {
        // A newly signed-in driver has no vehicles, so the list is expected hidden or empty.
        ActivityController<SelectVehicleActivity> vehicles = openVehicles(-1);
        // The add button is waited for because it becomes visible only after the screen has
        // loaded.
        waitFor(() -> vehicles.get().findViewById(R.id.btnAddVehicle).getVisibility() == View.VISIBLE);
        vehicles.get().findViewById(R.id.btnAddVehicle).performClick();
        // Puts the vehicles screen in the background as it would be under the detail screen; the
        // later restart and resume make it reload.
        vehicles.pause().stop();
        AddVehicleDetailActivity detail = openDetail(vehicles.get());
        fill(detail, "Toyota", "Corolla", "12-34567", "White");
        // The toolbar icon saves the filled-in vehicle.
        detail.findViewById(R.id.ivToolbarIcon).performClick();
        // the new vehicle's documents are offered on the same screen
        waitFor(() -> shown(detail, R.id.rcvVehicleDocument) == 3);
        // Exactly one stored vehicle, so saving created one record.
        assertEquals(1, backend.vehicles(providerId).size());

        vehicles.restart().resume();
        waitFor(() -> shown(vehicles.get(), R.id.rcvSelectVehicle) == 1);
        // The name row joins name and model with a space, so Toyota and Corolla show as "Toyota
        // Corolla"; the plate has a view of its own.
        assertEquals("Toyota Corolla", text(row(vehicles.get(), R.id.rcvSelectVehicle, 0), R.id.tvVehicleListName));
        assertEquals("12-34567", text(row(vehicles.get(), R.id.rcvSelectVehicle, 0), R.id.tvVehicleListPlateNo));
    }

    /** Issue 31: a second vehicle added after the first is a new one, not the first written over. */
    @Test
    public void twoVehiclesAddedOneAfterTheOtherShowEachWithItsDetails() throws Exception {
        ActivityController<SelectVehicleActivity> vehicles = openVehicles(-1);
        String[][] added = {{"Nissan", "Sunny", "55-12345", "Red"}, {"Mazda", "3", "66-24680", "Blue"}};
        for (int i = 0; i < added.length; i++) {
            // Copied into an effectively final local because the lambdas below cannot capture the
            // changing i.
            int count = i + 1;
            waitFor(() -> vehicles.get().findViewById(R.id.btnAddVehicle).getVisibility() == View.VISIBLE);
            vehicles.get().findViewById(R.id.btnAddVehicle).performClick();
            vehicles.pause().stop();
            Intent started = shadowOf(vehicles.get()).getNextStartedActivity();
            ActivityController<AddVehicleDetailActivity> detail = Robolectric.buildActivity(AddVehicleDetailActivity.class, started).setup();
            fill(detail.get(), added[i][0], added[i][1], added[i][2], added[i][3]);
            detail.get().findViewById(R.id.ivToolbarIcon).performClick();
            // Waiting on both the stored count and the document list keeps the next round from
            // starting before this vehicle is saved; the first round waits for 1, the second for
            // 2.
            waitFor(() -> backend.vehicles(providerId).size() == count && shown(detail.get(), R.id.rcvVehicleDocument) == 3);
            detail.pause().stop().destroy();   // back to the vehicles
            vehicles.restart().resume();
        }

        // Rows are expected in the order added: row 0 Nissan Sunny, row 1 Mazda 3.
        waitFor(() -> shown(vehicles.get(), R.id.rcvSelectVehicle) == 2);
        for (int i = 0; i < added.length; i++) {
            View row = row(vehicles.get(), R.id.rcvSelectVehicle, i);
            assertEquals(added[i][0] + " " + added[i][1], text(row, R.id.tvVehicleListName));
            assertEquals(added[i][2], text(row, R.id.tvVehicleListPlateNo));
        }
    }

    @Test
    public void anEditedVehicleKeepsTheChange() throws Exception {
        backend.addVehicle(providerId, "Kia", "22-11111", "Rio", "Blue", "2019", false);
        ActivityController<SelectVehicleActivity> vehicles = openVehicles(1);
        // The edit control inside row 0 starts the detail screen for that vehicle.
        row(vehicles.get(), R.id.rcvSelectVehicle, 0).findViewById(R.id.llEditVehicle).performClick();
        vehicles.pause().stop();
        AddVehicleDetailActivity detail = openDetail(vehicles.get());
        EditText model = detail.findViewById(R.id.edtVehicleModel);
        // The model field is filled from the loaded vehicle, so editing waits until "Rio" arrives.
        waitFor(() -> "Rio".equals(model.getText().toString()));
        detail.findViewById(R.id.ivToolbarIcon).performClick();   // edit
        model.setText("Pride");
        detail.findViewById(R.id.ivToolbarIcon).performClick();   // save
        // Saving an edit closes the detail screen, unlike adding, which keeps it open for
        // documents.
        waitFor(detail::isFinishing);

        vehicles.restart().resume();
        // The name row now shows the unchanged name with the new model, "Kia Pride".
        waitFor(() -> shown(vehicles.get(), R.id.rcvSelectVehicle) == 1
                && "Kia Pride".equals(text(row(vehicles.get(), R.id.rcvSelectVehicle, 0), R.id.tvVehicleListName)));
    }

    @Test
    public void theVehicleMadeCurrentShowsOnTheMapCarCard() throws Exception {
        backend.addVehicle(providerId, "Kia", "22-11111", "Rio", "Blue", "2019", true);
        // Kept to compare with the backend's current vehicle once the second row is ticked.
        String second = backend.addVehicle(providerId, "Hyundai", "33-22222", "Elantra", "Grey", "2021", true);
        SelectVehicleActivity vehicles = openVehicles(2).get();
        // Ticking row 1, the Hyundai, asks the backend to make it the current vehicle.
        row(vehicles, R.id.rcvSelectVehicle, 1).findViewById(R.id.cbSelectVehicle).performClick();
        waitFor(() -> second.equals(backend.currentVehicle(providerId)));

        // The home screen is built separately after the change, so its map card loads the current
        // vehicle fresh.
        MainDrawerActivity home = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        home.showMapFragment();
        // The null check is needed because the car card's views exist only once the map fragment
        // has inflated.
        waitFor(() -> home.findViewById(R.id.tvCarName) != null
                && "Hyundai Elantra".equals(((TextView) home.findViewById(R.id.tvCarName)).getText().toString()));
        assertEquals("33-22222", ((TextView) home.findViewById(R.id.tvCarPlateNo)).getText().toString());
    }

    @Test
    public void aVehicleDocumentUploadsFromTheCameraAndShows() throws Exception {
        backend.addVehicle(providerId, "Kia", "22-11111", "Rio", "Blue", "2019", false);
        SelectVehicleActivity vehicles = openVehicles(1).get();
        row(vehicles, R.id.rcvSelectVehicle, 0).findViewById(R.id.llEditVehicle).performClick();
        AddVehicleDetailActivity detail = openDetail(vehicles);
        waitFor(() -> shown(detail, R.id.rcvVehicleDocument) == 3);

        // row 0: the vehicle registration, which needs a number and an expiry date
        Dialog dialog = tapDocument(detail, 0);

        // Tapping the image opens a chooser dialog, which is then the latest dialog and offers the
        // camera.
        dialog.findViewById(R.id.ivDocumentImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivCamera).performClick();
        Intent camera = shadowOf(detail).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI's authority is the app's package name, so the file behind it is resolved
        // under the app's own external pictures folder.
        assertEquals(app.getPackageName(), output.getAuthority());
        // the camera writes the picture into the file behind the content URI
        File taken = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(taken)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9});
        }
        // The result carries no data intent, so the app must read the picture from the output URI
        // it supplied.
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);

        dialog.findViewById(R.id.etExpireDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, 1);
        // One year from today keeps the expiry in the future; Calendar and DatePicker both count
        // months from 0, so the month passes through unchanged.
        picker.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the positive button posted to the main looper before the number is typed and
        // the form submitted.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.findViewById(R.id.etDocumentNumber)).setText("REG-55012");
        dialog.findViewById(R.id.btnDialogDocumentSubmit).performClick();

        waitFor(() -> shown(detail, R.id.rcvVehicleDocument) == 3
                && text(row(detail, R.id.rcvVehicleDocument, 0), R.id.tvIdNumber).endsWith("REG-55012"));

        // Issue 44: row 2, the vehicle photo, sent without a picture of its own is refused; it does not take the registration's
        Dialog photo = tapDocument(detail, 2);
        photo.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        // The refusal is seen only through the toast; the dialog staying open shows nothing was
        // sent.
        assertEquals(app.getString(R.string.msg_plz_select_document_image), ShadowToast.getTextOfLatestToast());
        assertTrue(photo.isShowing());
    }

    /** Taps a row of the vehicle's documents and returns the upload dialog it opens. */
    private static Dialog tapDocument(Activity detail, int position) {
        RecyclerView documents = detail.findViewById(R.id.rcvVehicleDocument);
        View document = row(detail, R.id.rcvVehicleDocument, position);
        // getLeft and getTop are relative to the list, so the point is the row's centre in list
        // coordinates; a row at left 0, width 480, top 100, height 120 gives x 240, y 160.
        float x = document.getLeft() + document.getWidth() / 2f, y = document.getTop() + document.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms later are sent to the list itself, so the tap goes through the
        // list's own touch handling rather than a click on the row view.
        documents.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        documents.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aServiceTypeTurnedOffIsStored() throws Exception {
        backend.addVehicle(providerId, "Kia", "22-11111", "Rio", "Blue", "2019", true);
        SelectVehicleActivity vehicles = openVehicles(1).get();
        // Economy and Comfort are on, Van off; each shows once the city's prices have come
        waitFor(() -> shown(vehicles, R.id.rcvSelectTypes) == 3
                && row(vehicles, R.id.rcvSelectTypes, 0).findViewById(R.id.tvUnavailable).getVisibility() != View.VISIBLE);
        for (int i = 0; i < 3; i++) {
            View type = row(vehicles, R.id.rcvSelectTypes, i);
            // Types are found by their label, not by position, so row order does not matter.
            if ("Comfort".equals(text(type, R.id.tvCarType))) type.findViewById(R.id.cbSelectType).performClick();
        }
        // With Economy and Comfort on and Comfort now turned off, exactly one stored setting
        // should remain on.
        waitFor(() -> backend.typeSettings(providerId).values().stream().filter(on -> on).count() == 1);
    }

    @Test
    public void aRequiredFieldLeftEmptyIsRefused() throws Exception {
        ActivityController<SelectVehicleActivity> vehicles = openVehicles(-1);
        waitFor(() -> vehicles.get().findViewById(R.id.btnAddVehicle).getVisibility() == View.VISIBLE);
        vehicles.get().findViewById(R.id.btnAddVehicle).performClick();
        // Unlike the other add tests, the vehicles screen is not paused first; only the detail
        // screen's validation is under test.
        AddVehicleDetailActivity detail = openDetail(vehicles.get());
        // Only the plate is left empty, so the message and focus must point at that field.
        fill(detail, "Toyota", "Corolla", "", "White");
        detail.findViewById(R.id.ivToolbarIcon).performClick();
        assertEquals(app.getString(R.string.text_message_provide_vehicle_plate_no), ShadowToast.getTextOfLatestToast());
        assertTrue(detail.findViewById(R.id.edtVehiclePlateNo).hasFocus());
        // Nothing may reach the backend when validation refuses the form.
        assertTrue(backend.vehicles(providerId).isEmpty());
    }
}
