/*
 * Runs a screen where a driver either adds a new vehicle or views and edits an existing one, and
 * uploads documents for it. onCreate wires the form, the year spinner and the document list, reads
 * the add flag and vehicle id from the intent extras, and builds the presenter, which is started
 * in onStart and stopped in onStop and reports back through onVehicleLoaded and onVehicleChanged.
 * The toolbar icon acts as a toggle: while the fields are disabled it makes them editable, and
 * while they are enabled it validates the form and then adds or updates the vehicle. Tapping a
 * document opens an upload dialog whose picture comes from the camera or the gallery through
 * onActivityResult. picUri, picturePath and expiryDate are shared by the dialog, the pickers and
 * the upload, and are reset each time a dialog opens.
 */
package com.jalnoria.eber.driver.ui.addVehicleDetailActivity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.jalnoria.eber.driver.AppBaseActivity;
import com.jalnoria.eber.driver.components.MyAppTitleFontTextView;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.c.MediaPickerDialog;
import com.jalnoria.eber.driver.vehicle.VehicleState;
import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.helpers.ErrorLogger;
import com.jalnoria.eber.driver.helpers.HelperFactory;
import com.jalnoria.eber.driver.helpers.ImageCompressTask;
import com.jalnoria.eber.driver.helpers.ImageFileHelper;
import com.jalnoria.eber.driver.helpers.PermissionHelper;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.listeners.ItemClickListener;
import com.jalnoria.eber.driver.listeners.RecyclerTouchListener;
import com.jalnoria.eber.driver.models.Vehicle;
import com.jalnoria.eber.driver.models.datamodels.Document;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ResponseChecker;
import com.jalnoria.eber.driver.ui.adapter.DocumentAdapter;
import com.jalnoria.eber.driver.ui.adapter.PermissionAdapter;
import com.google.android.material.textfield.TextInputLayout;
import com.queencar.driver.R;

import okhttp3.MultipartBody;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddVehicleDetailActivity extends AppBaseActivity implements
        AdapterView.OnItemSelectedListener, AddVehicleDetailPresenter.VehicleUiListener {

    /**
     * Request codes that tell the two picture sources apart in onActivityResult; any other code is
     * handed to permissionHelper.
     */
    private static final int REQUEST_TAKE_PHOTO = 5;
    private static final int REQUEST_CHOOSE_PHOTO = 4;// gallery photo pick number.

    /**
     * Replaced by the intent extra in onCreate; in onClick, add is chosen only while this is true
     * and vehicleId is empty.
     */
    private boolean isAddMode = true;

    /**
     * Local file path of the newly picked or captured picture, swapped for the compressed path
     * once compression finishes while the dialog is showing; empty means no new picture was
     * chosen.
     */
    private String picturePath = "";

    public ImageFileHelper cameraFileHelper;



    /**
     * Saved and restored with the instance state, so a camera result that arrives after the
     * activity is recreated still knows which URI the photo was written to.
     */
    private Uri picUri;



    private MyFontEdittextView vehicleModelField;
    private MyFontEdittextView plateNoField;

    private MyFontEdittextView vehicleNameField;
    private Spinner yearSpinner;
    private ArrayList<String> yearList;
    private ArrayAdapter<String> yearAdapter;
    /**
     * Set by initYearSpinner, which therefore has to run before populateYears(currentYear).
     */
    private int currentYear;
    /**
     * Set only by onItemSelected; it stays null until the spinner reports a selection.
     */
    private String selectedYear;

    private CompoundButton babySeatCheck;
    private CompoundButton hotspotCheck;
    private CompoundButton handicapCheck;



    private AddVehicleDetailPresenter vehiclePresenter;
    private RecyclerView typeRecyclerView;



    /**
     * Taken from the intent in onCreate and replaced by the loaded vehicle's id in
     * onVehicleLoaded; while it is empty, onClick treats the vehicle as new.
     */
    private String vehicleId = "";
    private PermissionHelper permissionHelper;
    private MediaPickerDialog pickerDialog;
    private Dialog uploadDialog;
    private ImageView documentImage;
    private MyFontEdittextView documentNumberField;

    private MyFontEdittextView expireDateField;
    private TextInputLayout documentNumberLayout;
    private MyAppTitleFontTextView documentTitleView;
    /**
     * Server-format expiry for the document in the open dialog; cleared when a dialog opens and
     * again after a submit.
     */
    private String expiryDate;
    private RecyclerView documentRecyclerView;
    private DocumentAdapter documentAdapter;
    private ArrayList<Document> documents;
    private MyFontEdittextView vehicleColorField;

    private LinearLayout documentLayout;

    /**
     * Only creates the empty year list, records the current year and registers the selection
     * listener; populateYears fills the list afterwards.
     */
    private void initYearSpinner() {
        yearSpinner = findViewById(R.id.spinnerYear);
        yearList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        yearSpinner.setOnItemSelectedListener(this);
    }

    /**
     * The camera wrote into picUri, so its content is copied to a file whose path is then
     * compressed and shown.
     */
    private void loadCapturedPicture() {
        picturePath =
                ImageFileHelper.copyUriToFile(this, getContentResolver(), picUri).getPath();
        loadPicture(picUri);
    }

    /**
     * The time is set to 23:59:00, so a chosen date stands for the end of that day. The date-set
     * listener does nothing, and the fields are written only by the Select button handler, which
     * reads the picker's current date.
     */
    private void showExpiryDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 0);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener dateSetListener =
                (view, year1, month1, dayOfMonth) -> {
                };

        final DatePickerDialog datePickerDialog =
                new DatePickerDialog(this, dateSetListener, year, month, day);

        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE,
                getResources().getString(R.string.text_select),
                (dialog, which) -> {
                    // Writes only while an upload dialog exists and this picker is still showing.
                    if (uploadDialog != null && datePickerDialog.isShowing()) {
                        calendar.set(Calendar.YEAR, datePickerDialog.getDatePicker().getYear());
                        calendar.set(Calendar.MONTH, datePickerDialog.getDatePicker().getMonth());
                        calendar.set(Calendar.DAY_OF_MONTH, datePickerDialog.getDatePicker().getDayOfMonth());
                        // The same moment is stored twice: in display format for the field the
                        // user sees, and in server format in expiryDate for the upload.
                        expireDateField.setText(responseChecker.displayDateFormat.format(calendar.getTime()));
                        expiryDate =
                                responseChecker.serverDateFormat
                                        .format(calendar.getTime());
                    }
                });

        long currentTime = System.currentTimeMillis();
        // The minimum is now plus 86,400,000 ms (24 × 60 × 60 × 1000), so today and earlier days
        // cannot be picked; opened at noon, the earliest selectable day is tomorrow.
        datePickerDialog.getDatePicker().setMinDate(currentTime + (24 * 60 * 60 * 1000));
        datePickerDialog.show();
    }

    private void launchCamera() {
        Intent intentTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // When a FileProvider is required, a content URI is built with the package name as
        // authority, and read and write grants let the camera app write to it; otherwise a plain
        // file URI is used.
        if (AppUtils.isFileProviderRequired()) {
            picUri = FileProvider.getUriForFile(this,
                    getPackageName(),
                    cameraFileHelper.createImageFile());

            intentTakePhoto.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentTakePhoto.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            picUri = Uri.fromFile(cameraFileHelper.createImageFile());
        }

        // With EXTRA_OUTPUT the camera writes its image into picUri, which loadCapturedPicture
        // then reads once the result comes back OK.
        intentTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
        startActivityForResult(intentTakePhoto, REQUEST_TAKE_PHOTO);
    }

    /**
     * Name and plate are passed as typed, model and color trimmed, together with the spinner year
     * and the checked accessibility keys.
     */
    private void updateVehicle() {
        if (vehicleNameField.getText() != null
                && plateNoField.getText() != null
                && vehicleModelField.getText() != null
                && vehicleColorField.getText() != null) {
            vehiclePresenter.updateVehicle(vehicleNameField.getText().toString(),
                    plateNoField.getText().toString(),
                    vehicleModelField.getText().toString().trim(),
                    vehicleColorField.getText().toString().trim(),
                    selectedYear,
                    getAccessibilityList());
        }
    }

    /**
     * Compresses the file at picturePath in the background. When it finishes and the dialog is
     * still showing, picturePath becomes the compressed path and the given URI is shown at
     * 200×200. If the dialog has closed by then, the result is dropped and picturePath keeps the
     * uncompressed copy.
     */
    private void loadPicture(Uri uri) {
        ImageCompressTask imageCompressTask = new ImageCompressTask(this);
        imageCompressTask.setOnCompressedListener(compressedPath -> {
            if (uploadDialog != null && uploadDialog.isShowing()) {
                picturePath = compressedPath;
                if (uploadDialog != null && uploadDialog.isShowing()) {
                    Glide
                            .with(this)
                            .load(uri)
                            .error(R.drawable.ellipse)
                            .override(200, 200)
                            .into(documentImage);
                }
            }
        });
        // Both callers set picturePath before calling, so the task compresses the freshly copied
        // file.
        imageCompressTask.execute(picturePath);
    }

    /**
     * A file part is built only when there is a new picture. If picturePath is empty but picUri is
     * set, the URI is copied to a file first. With neither, part stays null, for example when only
     * the number or expiry of a document that already has a picture is changed.
     */
    private void submitDocument(String expiry, String uniqueCode, String documentId) {
        MultipartBody.Part part = null;
        if (!TextUtils.isEmpty(picturePath) || picUri != null) {
            String path = TextUtils.isEmpty(picturePath)
                    ? ImageFileHelper.copyUriToFile(this, getContentResolver(), picUri).getPath()
                    : picturePath;

            part = ApiClient.createFilePart(this, path, "pictureData");
        }

        // A null or empty expiry is sent as an empty string.
        vehiclePresenter.uploadDocument(documentId,
                uniqueCode,
                TextUtils.isEmpty(expiry)
                        ? ""
                        : expiry,
                part);
    }

    /**
     * A null date returns false, so a missing or unparsable expiry never triggers the past-date
     * check; otherwise the date is compared against the current moment, time of day included.
     */
    private boolean isPastDate(Date selectedDate) {
        if (selectedDate != null) {
            Date currentDate = new Date();
            return selectedDate.before(currentDate);
        }
        return false;
    }

    /**
     * A tap is ignored while a dialog is already showing, so two dialogs cannot be open at once
     * and overwrite the shared fields.
     */
    private void showDocumentDialog(int position) {
        if (uploadDialog != null && uploadDialog.isShowing()) {
            return;
        }

        Document document = documents.get(position);

        // Cleared so an expiry or a picture from a previously opened document does not carry over
        // to this one.
        expiryDate = "";
        picturePath = "";
        picUri = null;
        uploadDialog = new Dialog(this);
        uploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadDialog.setContentView(R.layout.dialog_document_upload);

        documentImage = uploadDialog.findViewById(R.id.ivDocumentImage);

        documentNumberField = uploadDialog.findViewById(R.id.etDocumentNumber);
        expireDateField = uploadDialog.findViewById(R.id.etExpireDate);
        documentNumberLayout = uploadDialog.findViewById(R.id.tilDocumentNumber);
        documentTitleView = uploadDialog.findViewById(R.id.tvDocumentTitle);

        final View submitBtn = uploadDialog.findViewById(R.id.btnDialogDocumentSubmit);
        final View cancelBtn = uploadDialog.findViewById(R.id.btnDialogDocumentCancel);

        documentTitleView.setText(document.getName());

        // Shows the document's stored picture, with the ellipse drawable as placeholder and on
        // error.
        Glide
                .with(this)
                .load("https://storage.example/documents/" + document.getDocumentPicture())
                .dontAnimate()
                .error(R.drawable.ellipse)
                .override(200, 200)
                .placeholder(R.drawable.ellipse)
                .into(documentImage);


        // Documents that carry an expiry get the field shown and prefilled. The server string is
        // parsed, shown in display format, parsed back and moved to the end of that day
        // (86,399,000 ms later) before being stored in server format. If parsing fails, the error
        // is logged and the field stays empty, which later leaves it enabled for the picker.
        if (document.isIsExpiredDate()) {
            expireDateField.setVisibility(View.VISIBLE);
            try {
                Date date =
                        ResponseChecker.getInstance()
                                .serverDateFormat
                                .parse(document.getExpiredDate());
                expireDateField.setText(
                        ResponseChecker.getInstance()
                                .displayDateFormat
                                .format(date));
                Date expiryTimestamp = responseChecker.displayDateFormat.parse(expireDateField.getText().toString());
                // move to 23:59:59 of the expiry day
                expiryTimestamp.setTime(expiryTimestamp.getTime() + (23 * 60 * 60 * 1000) + (59 * 60 * 1000) + (59 * 1000));
                expiryDate = responseChecker.serverDateFormat.format(expiryTimestamp);
            } catch (ParseException e) {
                ErrorLogger.log(logTag, e);
            }
        }

        // Documents that carry a unique code get the number field shown and prefilled with the
        // stored code.
        if (document.isIsUniqueCode()) {
            documentNumberLayout.setVisibility(View.VISIBLE);
            documentNumberField.setText(document.getUniqueCode());
        }

        // Checks run in order: expiry, then code, then picture. The first failure shows a toast
        // and keeps the dialog open. If expiryDate cannot be parsed, expiryTimestamp stays null
        // and only the emptiness test applies.
        submitBtn.setOnClickListener(view -> {
            Date expiryTimestamp = null;
            if (!TextUtils.isEmpty(expiryDate)) {
                try {
                    expiryTimestamp = responseChecker.displayDateFormat.parse(expiryDate);
                } catch (ParseException e) {
                    ErrorLogger.log(logTag, e);
                }
            }
            // An expiry is required only for documents flagged for it, but a date before now is
            // rejected for any document.
            if ((TextUtils.isEmpty(expiryDate) && document.isIsExpiredDate())
                    || isPastDate(expiryTimestamp)) {
                AppUtils.showToast(getResources().getString(R.string.msg_plz_enter_document_expire_date), this);
            } else if (TextUtils.isEmpty(documentNumberField.getText().toString().trim())
                    && document.isIsUniqueCode()) {
                AppUtils.showToast(getResources().getString(R.string.msg_plz_enter_document_unique_code), this);
            } else if (TextUtils.isEmpty(picturePath) && TextUtils.isEmpty(document.getDocumentPicture())) {
                AppUtils.showToast(getResources().getString(R.string.msg_plz_select_document_image), this);
            } else {
                // Dismissing before uploading means a compression callback that arrives later sees
                // no showing dialog and leaves picturePath alone.
                uploadDialog.dismiss();
                submitDocument(expiryDate, documentNumberField.getText().toString(), document.getId());
                expiryDate = "";
            }
        });

        cancelBtn.setOnClickListener(view -> uploadDialog.dismiss());

        documentImage.setOnClickListener(view -> openPhotoPicker());

        // A prefilled expiry cannot be changed here; only an empty field is enabled and opens the
        // date picker on tap.
        if (expireDateField.getText().toString().isEmpty()) {
            expireDateField.setEnabled(true);
            expireDateField.setOnClickListener(view -> showExpiryDatePicker());
        } else {
            expireDateField.setEnabled(false);
        }

        WindowManager.LayoutParams layoutParams = uploadDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        uploadDialog.getWindow().setAttributes(layoutParams);
        // Not cancelable, so the dialog closes only through Cancel or a successful submit.
        uploadDialog.setCancelable(false);
        uploadDialog.show();
    }


    /**
     * A null intent leaves everything unchanged. Otherwise the chosen URI is copied to a local
     * file so that compression and upload can work from a path.
     */
    private void onPictureChosen(Intent intent) {
        if (intent != null) {
            picUri = intent.getData();
            picturePath =
                    ImageFileHelper.copyUriToFile(this, getContentResolver(), picUri).getPath();
            loadPicture(picUri);
        }
    }

    /**
     * Only ever checks boxes and never unchecks them; unknown keys are ignored and a null list
     * leaves every box as it was.
     */
    private void setAccessibilityChecks(List<String> accessibilityList) {
        if (accessibilityList != null) {
            for (int i = 0; i < accessibilityList.size(); i++) {
                if (TextUtils.equals(accessibilityList.get(i), "handicap")) {
                    handicapCheck.setChecked(true);
                }
                if (TextUtils.equals(accessibilityList.get(i), "baby_seat")) {
                    babySeatCheck.setChecked(true);
                }
                if (TextUtils.equals(accessibilityList.get(i), "hotspot")) {
                    hotspotCheck.setChecked(true);
                }
            }
        }
    }

    /**
     * Fills the list with twenty years counting down: a start year Y gives Y, Y−1, …, Y−19. A new
     * adapter is set each call.
     */
    private void populateYears(int startYear) {
        yearList.clear();
        for (int i = 0; i < 20; i++) {
            yearList.add(String.valueOf(startYear - i));
        }
        yearAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_item, yearList);
        yearSpinner.setAdapter(yearAdapter);
    }

    /**
     * Covers the text fields, the spinner and the three checks, but not the document list.
     */
    private void setFieldsEnabled(boolean isEnabled) {
        vehicleNameField.setEnabled(isEnabled);
        vehicleColorField.setEnabled(isEnabled);
        plateNoField.setEnabled(isEnabled);
        vehicleModelField.setEnabled(isEnabled);
        yearSpinner.setEnabled(isEnabled);

        babySeatCheck.setEnabled(isEnabled);
        hotspotCheck.setEnabled(isEnabled);
        handicapCheck.setEnabled(isEnabled);
    }

    /**
     * Driver status 1 locks the form whatever isEdit is and leaves the toolbar icon untouched.
     * Otherwise the fields follow isEdit, with the edit icon shown while locked and the save icon
     * while editable.
     */
    private void setEditMode(boolean isEdit) {
        if (PreferenceHelper.getInstance(this).getDriverStatus() == 1) {
            setFieldsEnabled(false);
        } else {
            setFieldsEnabled(isEdit);
            setToolbarIcon(ResourcesCompat.getDrawable(getResources(), !isEdit
                    ? R.drawable.new_ic_edit
                    : R.drawable.new_ic_save,
                    null), this);
        }
    }

    private void setDocumentsVisible(boolean isVisible) {
        if (isVisible) {
            documentLayout.setVisibility(View.VISIBLE);
        } else {
            documentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the same inputs as updateVehicle, trimmed the same way.
     */
    private void addVehicle() {
        if (vehicleNameField.getText() != null
                && plateNoField.getText() != null
                && vehicleModelField.getText() != null
                && vehicleColorField.getText() != null) {
            vehiclePresenter.addVehicle(vehicleNameField.getText().toString(),
                    plateNoField.getText().toString(),
                    vehicleModelField.getText().toString().trim(),
                    vehicleColorField.getText().toString().trim(),
                    selectedYear,
                    getAccessibilityList());
        }
    }

    /**
     * Asks for any image type; the result arrives under REQUEST_CHOOSE_PHOTO.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, REQUEST_CHOOSE_PHOTO);
    }

    /**
     * Uses the same three keys that setAccessibilityChecks reads, in the order handicap, hotspot,
     * baby_seat, and returns an empty list when nothing is checked.
     */
    private List<String> getAccessibilityList() {
        List<String> accessibilityList = new ArrayList<>();
        if (handicapCheck.isChecked()) {
            accessibilityList.add("handicap");
        }
        if (hotspotCheck.isChecked()) {
            accessibilityList.add("hotspot");
        }
        if (babySeatCheck.isChecked()) {
            accessibilityList.add("baby_seat");
        }
        return accessibilityList;
    }

    /**
     * The adapter keeps this very list, so onVehicleLoaded refills it in place and notifies the
     * adapter instead of replacing it. This must run before any vehicle is loaded.
     */
    private void setupDocumentList() {
        documents = new ArrayList<>();
        documentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        documentAdapter = new DocumentAdapter(this, documents);
        documentRecyclerView.setAdapter(documentAdapter);
        documentRecyclerView.addOnItemTouchListener(
                new RecyclerTouchListener(this,
                        documentRecyclerView, new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A driver with status 1 cannot open the upload dialog, matching the
                        // locked form in setEditMode.
                        if (preferenceHelper.getDriverStatus() != 1) {
                            showDocumentDialog(position);
                        }
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                }));
    }

    /**
     * Fills the form from the loaded vehicle and its documents. An approved vehicle loses the
     * toolbar icon, so it cannot be switched to editing; any other vehicle is shown locked with
     * the edit icon. With no vehicle, only the document section is hidden. The progress dialog is
     * hidden in both cases.
     */
    @Override
    public void onVehicleLoaded(VehicleState state) {
        Vehicle vehicle = state.getVehicle();
        if (vehicle != null) {
            setAccessibilityChecks(vehicle.getAccessibilityList());
            vehicleNameField.setText(vehicle.getVehicleName());
            vehicleModelField.setText(vehicle.getVehicleModel());
            plateNoField.setText(vehicle.getPlateNo());
            vehicleColorField.setText(vehicle.getVehicleColor());
            vehicleId = vehicle.getId();

            // Matches the stored year string against the twenty listed years; a year outside that
            // range selects nothing and selectedYear keeps its previous value.
            for (int i = 0; i < yearList.size(); i++) {
                if (TextUtils.equals(yearList.get(i), vehicle.getVehicleYear())) {
                    try {
                        yearSpinner.setSelection(i);
                    } catch (Exception e) {
                    }
                }
            }

            // The shared list is refilled in place, and the document section is shown only when at
            // least one document came back.
            documents.clear();
            documents.addAll(state.getDocuments());
            if (documents.size() > 0) {
                setDocumentsVisible(true);
                documentAdapter.notifyDataSetChanged();
            } else {
                setDocumentsVisible(false);
            }
            if (vehicle.isApproved()) {
                setToolbarIcon(null, null);
            } else {
                setEditMode(false);
            }
        } else {
            setDocumentsVisible(false);
        }
        AppUtils.hideProgressDialog();
    }

    /**
     * After a successful add or update, a toast is shown and the screen is left.
     */
    @Override
    public void onVehicleChanged() {
        AppUtils.showToast(getString(R.string.message_detail_vehicle_successfully_added), this);
        onBackPressed();
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    /**
     * A gallery result is used whenever it carries an intent, and a camera result only on
     * RESULT_OK; any other request code goes to the permission helper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case REQUEST_CHOOSE_PHOTO:
                onPictureChosen(intent);
                break;
            case REQUEST_TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    loadCapturedPicture();
                }
                break;
            default:
                permissionHelper.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out animation for every exit, including those from onNavigationClick and
        // onVehicleChanged.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * The enabled state of the name field stands for edit mode. A new vehicle is added only in add
     * mode with no id yet; once an id is known, for example after onVehicleLoaded, the same button
     * updates.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivToolbarIcon) {
            if (vehicleNameField.isEnabled()) {
                if (isValidVehicleInput()) {
                    if (isAddMode && TextUtils.isEmpty(vehicleId)) {
                        addVehicle();
                    } else {
                        updateVehicle();
                    }
                }
            } else {
                setEditMode(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle_detail);
        setupFullScreenToolbar();
        setToolbarTitle(getString(R.string.text_manage_vehicles));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        vehicleNameField = findViewById(R.id.edtVehicleName);
        vehicleModelField = findViewById(R.id.edtVehicleModel);
        plateNoField = findViewById(R.id.edtVehiclePlateNo);
        vehicleColorField = findViewById(R.id.edtVehicleColor);
        documentLayout = findViewById(R.id.llVehicleDocument);
        documentRecyclerView = findViewById(R.id.rcvVehicleDocument);
        babySeatCheck = findViewById(R.id.accessibilityBabySeat);
        handicapCheck = findViewById(R.id.accessibilityHandicap);
        hotspotCheck = findViewById(R.id.accessibilityHotspot);
        typeRecyclerView = findViewById(R.id.rcvSelectTypes);

        // Clears the state-list animators, which on API 21 and later can animate elevation when
        // the checks are pressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            babySeatCheck.setStateListAnimator(null);
            handicapCheck.setStateListAnimator(null);
            hotspotCheck.setStateListAnimator(null);
        }

        // Order matters: the document list and year list must exist before the presenter can
        // deliver a loaded vehicle, and initYearSpinner must set currentYear before populateYears
        // uses it.
        cameraFileHelper = new ImageFileHelper(this);
        setupDocumentList();
        initYearSpinner();
        populateYears(currentYear);

        // The extras are expected to hold the add flag and the vehicle id.
        if (getIntent() != null) {
            isAddMode = getIntent().getExtras().getBoolean("is_add_vehicle");
            vehicleId = getIntent().getExtras().getString("vehicle_id");
        }

        // Add mode starts editable; an existing vehicle is locked later through onVehicleLoaded.
        if (isAddMode) {
            setEditMode(true);
        }

        permissionHelper = HelperFactory.createPermissionHelper(this, HelperFactory.CAMERA);
        // Built after vehicleId is read from the extras, with session and location values from
        // preferences and this activity as the UI listener.
        vehiclePresenter =
                new AddVehicleDetailPresenter(preferenceHelper.getProviderId(),
                        preferenceHelper.getSessionToken(),
                        vehicleId,
                        preferenceHelper.getGoogleServerKey(),
                        preferenceHelper.getLastLatitude(),
                        preferenceHelper.getLastLongitude(), this, this);

        typeRecyclerView.setAdapter(vehiclePresenter.getServiceTypeAdapter());
    }

    /**
     * Stores the selected item's text, which is one of the year strings from populateYears.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedYear = parent.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Restores the camera target URI saved in onSaveInstanceState.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        picUri = savedInstanceState.getParcelable("picUri");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before the superclass call so it is part of the saved bundle.
        outState.putParcelable("picUri", picUri);
        super.onSaveInstanceState(outState);
    }

    /**
     * Starts the presenter and fetches vehicle types each time the screen becomes visible; onStop
     * stops it again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        vehiclePresenter.onStart();
        vehiclePresenter.fetchVehicleTypes();
    }

    @Override
    protected void onStop() {
        super.onStop();
        vehiclePresenter.onStop();
    }

    /**
     * Only the first failing field gets focus and a toast. The plate must be 1 to 15 characters
     * after trimming, so a 16-character plate gets the same message as an empty one.
     */
    protected boolean isValidVehicleInput() {
        String message = null;
        View focusView = null;

        if (TextUtils.isEmpty(vehicleNameField.getText().toString().trim())) {

            message = getString(R.string.text_message_provide_vehicle_name);
            focusView = vehicleNameField;
            focusView.requestFocus();
        } else if (TextUtils.isEmpty(vehicleModelField.getText().toString().trim())) {
            message = getString(R.string.text_message_provide_vehicle_model);
            focusView = vehicleModelField;
            focusView.requestFocus();
        } else if (TextUtils.isEmpty(plateNoField.getText().toString().trim())
                || plateNoField.getText().toString().trim().length() > 15) {
            message = getString(R.string.text_message_provide_vehicle_plate_no);
            focusView = plateNoField;
            focusView.requestFocus();
        } else if (TextUtils.isEmpty(vehicleColorField.getText().toString().trim())) {
            message = getString(R.string.text_message_provide_vehicle_color);
            focusView = vehicleColorField;
            focusView.requestFocus();
        }
        if (message != null) {
            AppUtils.showToast(message, this);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The picker is shown only after camera permission is granted, with a new dialog each time; a
     * denial does nothing.
     */
    protected void openPhotoPicker() {
        permissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(PermissionAdapter permissionAdapter) {
                pickerDialog = new MediaPickerDialog(AddVehicleDetailActivity.this) {
                    @Override
                    public void onCameraClick() {
                        pickerDialog.dismiss();
                        launchCamera();
                    }

                    @Override
                    public void onGalleryClick() {
                        pickerDialog.dismiss();
                        openGallery();
                    }
                };
                pickerDialog.show();
            }

            @Override
            public void onPermissionDenied(PermissionAdapter permissionAdapter) {

            }
        });
    }

}
