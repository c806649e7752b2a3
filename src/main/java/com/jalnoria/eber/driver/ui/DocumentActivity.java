/*
 * Lists the driver's documents from the server and lets the driver upload each one with a picture,
 * a unique code and an expiry date. Tapping a row opens an upload dialog. Its image opens a
 * permission-gated picker that starts the camera (request code 5) or the gallery (request code 4),
 * and onActivityResult copies, compresses and previews the result. The fields picturePath,
 * pictureUri and expiredDate carry the current choice between the dialog, the picker results and
 * the upload, and they are reset each time a dialog opens. A successful upload updates the row in
 * place; once no mandatory document is missing, it records that in preferences and opens the main
 * drawer.
 */
package com.jalnoria.eber.driver.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.jalnoria.eber.driver.AppBaseActivity;
import com.jalnoria.eber.driver.components.MyAppTitleFontTextView;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.c.MediaPickerDialog;
import com.jalnoria.eber.driver.components.c.MessageDialog;
import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.helpers.ErrorLogger;
import com.jalnoria.eber.driver.helpers.HelperFactory;
import com.jalnoria.eber.driver.helpers.ImageCompressTask;
import com.jalnoria.eber.driver.helpers.ImageFileHelper;
import com.jalnoria.eber.driver.helpers.PermissionHelper;
import com.jalnoria.eber.driver.models.datamodels.Document;
import com.jalnoria.eber.driver.models.responsemodels.DocumentResponse;
import com.jalnoria.eber.driver.listeners.RecyclerTouchListener;
import com.jalnoria.eber.driver.listeners.ItemClickListener;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;
import com.jalnoria.eber.driver.network.ResponseChecker;
import com.jalnoria.eber.driver.ui.adapter.DocumentAdapter;
import com.jalnoria.eber.driver.ui.adapter.PermissionAdapter;
import com.google.android.material.textfield.TextInputLayout;
import com.queencar.driver.R;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentActivity extends AppBaseActivity {

  private RecyclerView documentRecyclerView;
  /**
   * Shared with the adapter: loadDocuments appends rows and uploadDocument updates them in place,
   * so both notify the adapter afterwards.
   */
  private ArrayList<Document> documents;
  private DocumentAdapter documentAdapter;
  private Dialog documentDialog;
  private ImageView documentImage;
  private MyFontEdittextView documentNumberInput;
  private MyFontEdittextView expireDateInput;
  private TextInputLayout documentNumberLayout;
  private MyAppTitleFontTextView documentTitle;
  private MediaPickerDialog imageSourceDialog;
  private PermissionHelper permissionHelper;
  public ImageFileHelper fileUtil;
  /**
   * Expiry as text in the server date format; empty means no expiry has been chosen or loaded for
   * the open dialog.
   */
  private String expiredDate;


  /**
   * Shows the confirmation and closes it by itself after 3000 ms, unless the activity is finishing
   * or the dialog is already closed.
   */
  private void showUploadSuccess() {
    new MessageDialog(
        this, null, getString(R.string.text_document_uploaded_ok), getString(R.string.text_ok)) {
      @Override
      protected void initViews() {
        super.initViews();
        new Handler().postDelayed(() -> {
              if (!isFinishing() && isShowing()) {
                dismiss();
              }
            },
            3000);
      }

      @Override
      public void onClose() {
        dismiss();
      }
    }.show();
  }

  /**
   * The camera writes straight to a new file. Its Uri is kept in pictureUri so that
   * handleCapturedImage can read the picture when request 5 returns.
   */
  private void openCamera() {
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // Where required, the file is shared through a FileProvider whose authority is the package
    // name, with read and write grants for the camera app; otherwise a plain file Uri is used.
    if (AppUtils.isFileProviderRequired()) {
      File file = fileUtil.createImageFile();
      pictureUri = FileProvider.getUriForFile(this, getPackageName(), file);
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    } else {
      pictureUri = Uri.fromFile(fileUtil.createImageFile());
    }
    intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
    startActivityForResult(intent, 5);
  }

  /**
   * Local path of the chosen picture after copying and compressing; empty means no new picture for
   * the open dialog.
   */
  private String picturePath = "";
  /**
   * Uri of the chosen or captured picture, saved across activity recreation under the key picUri.
   */
  private Uri pictureUri;

  /**
   * Compresses the file whose path is in picturePath at call time. The compressed path replaces
   * picturePath, and the preview is shown only while the upload dialog is still open, so a result
   * that arrives after the dialog closed is dropped.
   */
  private void loadPicture(Uri imageUri) {
    ImageCompressTask imageCompressTask = new ImageCompressTask(this);
    imageCompressTask.setOnCompressedListener(
        picturePath -> {
          if (documentDialog != null && documentDialog.isShowing()) {
            this.picturePath = picturePath;
            Glide.with(this)
                .load(imageUri)
                .error(R.drawable.new_ic_document)
                .override(200, 200)
                .into(documentImage);
          }
        });
    imageCompressTask.execute(picturePath);
  }

  /**
   * Sends one document as a multipart request: text parts for the ids, token and code, plus an
   * optional file part. position is the index in documents of the row that the server reply
   * updates.
   */
  private void uploadDocument(
      final String expiredDate, String uniqueCode, String documentId, final int position) {
    AppUtils.showProgressDialog(this);
    HashMap<String, RequestBody> map = new HashMap<>();
    map.put("document_id", ApiClient.toTextBody(documentId));
    map.put("token", ApiClient.toTextBody(preferenceHelper.getSessionToken()));
    map.put("provider_id", ApiClient.toTextBody(preferenceHelper.getProviderId()));
    map.put("unique_code", ApiClient.toTextBody(uniqueCode));
    // expired_date is sent only when set, so documents without an expiry carry no such part.
    if (!TextUtils.isEmpty(expiredDate)) {
      map.put("expired_date", ApiClient.toTextBody(expiredDate));
    }
    Call<Document> responseCall;
    // A file part is sent when a path or a Uri exists; with only a Uri, the content is first
    // copied to a local file. With neither, a null part uploads only the text fields, such as a
    // changed unique code.
    if (!TextUtils.isEmpty(picturePath) || pictureUri != null) {
      String filePath =
          TextUtils.isEmpty(picturePath)
              ? ImageFileHelper.copyUriToFile(this, getContentResolver(), pictureUri).getPath()
              : picturePath;
      responseCall =
          ApiClient.getRetrofit()
              .create(ApiService.class)
              .uploadDocument(
                  ApiClient.createFilePart(this, filePath, "pictureData"), map);
    } else {
      responseCall =
          ApiClient.getRetrofit().create(ApiService.class).uploadDocument(null, map);
    }
    responseCall.enqueue(
        new Callback<Document>() {
          @Override
          public void onResponse(Call<Document> call, Response<Document> response) {
            // picturePath is cleared after any accepted response so the same picture is not sent
            // again with the next document.
            if (responseChecker.isSuccessful(response)) {
              picturePath = "";
              if (response.body().isSuccess()) {
                Document document = documents.get(position);
                document.setDocumentPicture(response.body().getDocumentPicture());
                document.setExpiredDate(response.body().getExpiredDate());
                document.setUniqueCode(response.body().getUniqueCode());
                document.setIsUploaded(response.body().getIsUploaded());
                documentAdapter.notifyDataSetChanged();
                // Uploading the last mandatory document sets the flag and opens the main drawer;
                // the success message is still shown afterwards.
                if (allDocumentsUploaded(documents)) {
                  preferenceHelper.setAllDocumentsUploaded(1);
                  openMainDrawerActivity();
                }
                AppUtils.hideProgressDialog();
                showUploadSuccess();
              } else {
                AppUtils.hideProgressDialog();
                AppUtils.showErrorToast(response.body().getErrorCode(), DocumentActivity.this);
              }
            } else {
              AppUtils.hideProgressDialog();
            }
          }

          @Override
          public void onFailure(Call<Document> call, Throwable t) {
            AppUtils.hideProgressDialog();
            AppUtils.showToast(t.getLocalizedMessage(), DocumentActivity.this);
            ErrorLogger.log(DocumentActivity.class.getSimpleName(), t);
          }
        });
  }

  /**
   * Only documents with option 1 count; others never block. An empty list returns true. For
   * example, options 1 and 0 with upload flags 1 and 0 return true, while a single option-1
   * document with flag 0 returns false.
   */
  private boolean allDocumentsUploaded(ArrayList<Document> documents) {
    for (Document document : documents)
      if (document.getOption() == 1 && document.getIsUploaded() != 1)
        return false;
    return true;
  }

  /**
   * A null date is never expired; otherwise any moment strictly before now counts, including
   * earlier today.
   */
  private boolean isExpired(Date date) {
    return date != null && date.before(new Date());
  }

  private void showUploadDialog(int position) {

    // Ignores taps while a dialog is open, so two dialogs can't share the same fields.
    if (documentDialog != null && documentDialog.isShowing()) return;
    final Document document = documents.get(position);
    // The expiry value and the chosen picture are reset so that neither is carried over from the
    // previous document.
    expiredDate = "";
    picturePath = "";
    pictureUri = null;
    documentDialog = new Dialog(this);
    documentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    documentDialog.setContentView(R.layout.dialog_document_upload);
    documentImage = documentDialog.findViewById(R.id.ivDocumentImage);
    documentNumberInput = documentDialog.findViewById(R.id.etDocumentNumber);
    expireDateInput = documentDialog.findViewById(R.id.etExpireDate);
    documentNumberLayout = documentDialog.findViewById(R.id.tilDocumentNumber);
    documentTitle = documentDialog.findViewById(R.id.tvDocumentTitle);
    documentTitle.setText(document.getName());
    // Shows the previously uploaded picture, with the document icon as placeholder and on error.
    String imagePath="https://files.example/documents/" + document.getDocumentPicture();
    Glide.with(this)
        .load(imagePath)
        .dontAnimate()
        .error(R.drawable.new_ic_document)
        .override(200, 200)
        .placeholder(R.drawable.new_ic_document)
        .into(documentImage);

    // For documents with an expiry, the stored server date is shown in display format and then
    // turned into expiredDate. Re-parsing the shown text keeps only what the display format holds,
    // and adding 86399000 ms (23 h 59 min 59 s) moves a midnight value to 23:59:59 of the same
    // day.
    if (document.isIsExpiredDate()) {
      expireDateInput.setVisibility(View.VISIBLE);
      try {
        Date date =
            ResponseChecker.getInstance().serverDateFormat.parse(document.getExpiredDate());
        expireDateInput.setText(ResponseChecker.getInstance().displayDateFormat.format(date));
        date = responseChecker.displayDateFormat.parse(expireDateInput.getText().toString());
        // last second of the expiry day
        date.setTime(date.getTime() + 86399000L);
        expiredDate =
            responseChecker.serverDateFormat.format(date);
      } catch (ParseException e) {
        // When parsing fails, the error is logged and expiredDate stays empty from the reset
        // above, so submit asks for a date.
        ErrorLogger.log(logTag, e);
      }
    }
    if (document.isIsUniqueCode()) {
      documentNumberLayout.setVisibility(View.VISIBLE);
      documentNumberInput.setText(document.getUniqueCode());
    }
    documentDialog
        .findViewById(R.id.btnDialogDocumentSubmit)
        .setOnClickListener(
            v -> {
              // Checks run in the order expiry, unique code, picture, and only the first failure
              // shows a toast. The dialog stays open until all of them pass.
              Date date = null;
              if (!TextUtils.isEmpty(expiredDate)) {
                try {
                  date = responseChecker.displayDateFormat.parse(expiredDate);
                } catch (ParseException e) {
                  ErrorLogger.log(logTag, e);
                }
              }
              // && binds tighter than ||, so this rejects a missing expiry on a document that
              // needs one, or any parsed expiry that lies in the past.
              if (TextUtils.isEmpty(expiredDate) && document.isIsExpiredDate()
                  || isExpired(date)) {
                AppUtils.showToast(
                    getResources().getString(R.string.msg_plz_enter_document_expire_date), this);
              } else if (TextUtils.isEmpty(documentNumberInput.getText().toString().trim())
                  && document.isIsUniqueCode()) {
                AppUtils.showToast(
                    getResources().getString(R.string.msg_plz_enter_document_unique_code), this);
              } else if (TextUtils.isEmpty(picturePath)
                  && TextUtils.isEmpty(document.getDocumentPicture())) {
                AppUtils.showToast(getResources().getString(R.string.msg_plz_select_document_image), this);
              } else {
                // The dialog closes before the request starts. expiredDate is cleared afterwards,
                // since uploadDocument has already received its value.
                documentDialog.dismiss();
                uploadDocument(
                    expiredDate, documentNumberInput.getText().toString(), document.getId(), position);
                expiredDate = "";
              }
            });
    documentDialog
        .findViewById(R.id.btnDialogDocumentCancel)
        .setOnClickListener(v -> documentDialog.dismiss());

    documentImage.setOnClickListener(v -> showImageSourceDialog());
    // An expiry loaded from the server locks the field; only a document without one gets the date
    // picker.
    if (expireDateInput.getText().toString().isEmpty()) {
      expireDateInput.setEnabled(true);
      expireDateInput.setOnClickListener(expire -> showDatePicker());
    } else {
      expireDateInput.setEnabled(false);
    }
    // The dialog is widened to full screen width and made non-cancelable, so it closes only
    // through submit or cancel.
    WindowManager.LayoutParams lp = documentDialog.getWindow().getAttributes();
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    documentDialog.getWindow().setAttributes(lp);
    documentDialog.setCancelable(false);
    documentDialog.show();
  }

  /**
   * Handles the gallery result whenever data is present, regardless of result code. The picked
   * content is copied to a local file for picturePath; if copying fails, the error is printed, the
   * previous path stays, and the preview still loads from the Uri.
   */
  private void handlePickedImage(Intent data) {
    if (data != null) {
      pictureUri = data.getData();
      try {
        picturePath = ImageFileHelper.copyUriToFile(this, getContentResolver(), pictureUri).getPath();
      } catch (Exception e) {
        e.printStackTrace();
      }
      loadPicture(pictureUri);
    }
  }

  /**
   * Any app that returns image content can answer, and the result comes back as request code 4.
   */
  private void openGallery() {
    Intent intent = new Intent();
    intent.setType("image/*");
    intent.setAction(Intent.ACTION_GET_CONTENT);
    startActivityForResult(intent, 4);
  }

  /**
   * Fetches the provider's documents with the stored id and token and appends them to the shared
   * list. The progress dialog is hidden in every response case.
   */
  private void loadDocuments() {
    AppUtils.showProgressDialog(this);
    JSONObject jsonObject = new JSONObject();

    try {
      jsonObject.put("provider_id", preferenceHelper.getProviderId());
      jsonObject.put("token", preferenceHelper.getSessionToken());
      ApiClient.getRetrofit()
          .create(ApiService.class)
          .getProviderDocuments(ApiClient.toJsonBody(jsonObject))
          .enqueue(
              new Callback<DocumentResponse>() {
                @Override
                public void onResponse(
                    Call<DocumentResponse> call, Response<DocumentResponse> response) {
                  if (responseChecker.isSuccessful(response) && response.body() != null) {
                    if (response.body().isSuccess()) {
                      documents.addAll(response.body().getDocuments());
                      documentAdapter.notifyDataSetChanged();
                      // Sets the all-uploaded flag when nothing mandatory is missing; a reply that
                      // reports no success sets the same flag.
                      if (allDocumentsUploaded(documents))
                        preferenceHelper.setAllDocumentsUploaded(1);

                    } else {
                      preferenceHelper.setAllDocumentsUploaded(1);
                    }
                  }
                  AppUtils.hideProgressDialog();
                }

                @Override
                public void onFailure(Call<DocumentResponse> call, Throwable t) {
                  AppUtils.hideProgressDialog();
                  AppUtils.showToast(t.getLocalizedMessage(), DocumentActivity.this);
                  ErrorLogger.log(DocumentActivity.class.getSimpleName(), t);
                }
              });
    } catch (JSONException e) {
      ErrorLogger.log("DocumentActivity", e);
    }
  }

  /**
   * Must run before loadDocuments, because that callback appends to documents and notifies the
   * documentAdapter created here. A tap on a row opens its upload dialog; long presses do nothing.
   */
  private void setupDocumentList() {
    documents = new ArrayList<>();
    documentRecyclerView = findViewById(R.id.rcvDocumentList);
    documentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    documentAdapter = new DocumentAdapter(this, documents);
    documentRecyclerView.setAdapter(documentAdapter);
    documentRecyclerView.addOnItemTouchListener(
        new RecyclerTouchListener(
            this,
            documentRecyclerView,
            new ItemClickListener() {
              @Override
              public void onItemClick(View view, int position) {
                showUploadDialog(position);
              }

              @Override
              public void onLongItemClick(View view, int position) {

              }
            }));
  }

  /**
   * Reads the capture through pictureUri, which openCamera set or which was restored from saved
   * state if the activity was recreated while the camera ran.
   */
  private void handleCapturedImage() {
    try {
      picturePath = ImageFileHelper.copyUriToFile(this, getContentResolver(), pictureUri).getPath();
    } catch (Exception e) {
      e.printStackTrace();
    }
    loadPicture(pictureUri);
  }

  private void showDatePicker() {
    // Today's time is fixed at 23:59:00, and the positive button later overwrites only the year,
    // month and day, so the chosen expiry falls late on that day.
    final Calendar cal = Calendar.getInstance();
    cal.set(Calendar.HOUR_OF_DAY, 23);
    cal.set(Calendar.MINUTE, 59);
    cal.set(Calendar.SECOND, 00);
    int year = cal.get(Calendar.YEAR);
    int month = cal.get(Calendar.MONTH);
    int day = cal.get(Calendar.DAY_OF_MONTH);
    DatePickerDialog.OnDateSetListener dateSetListener;
    // the date is taken over by the positive button below
    dateSetListener = (view, year1, monthOfYear, dayOfMonth) -> {

    };

    // The picker opens on today's date. The selection is read from the picker inside the positive
    // button, not from the empty listener.
    DatePickerDialog datePickerDialog =
        new DatePickerDialog(this, dateSetListener, year, month, day);
    datePickerDialog.setButton(
        DatePickerDialog.BUTTON_POSITIVE,
        getResources().getString(R.string.text_select),
        (dialog1, which) -> {
          if (documentDialog != null && datePickerDialog.isShowing()) {
            cal.set(Calendar.YEAR, datePickerDialog.getDatePicker().getYear());
            cal.set(Calendar.MONTH, datePickerDialog.getDatePicker().getMonth());
            cal.set(Calendar.DAY_OF_MONTH, datePickerDialog.getDatePicker().getDayOfMonth());
            // The field text and expiredDate come from the same calendar value, in display and
            // server format respectively.
            expireDateInput.setText(responseChecker.displayDateFormat.format(cal.getTime()));
            expiredDate =
                responseChecker.serverDateFormat
                    .format(cal.getTime());
          }
        });

    // The minimum is now plus 86400000 ms, exactly 24 hours, which takes today out of the picker
    // whatever the current time.
    long now = System.currentTimeMillis();
    // earliest selectable date is tomorrow
    datePickerDialog.getDatePicker().setMinDate(now + 86400000L);
    datePickerDialog.show();
  }

  @Override
  public void onNavigationClick() {
    onBackPressed();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Code 4 is the gallery and code 5 the camera, the latter only on RESULT_OK; every other code
    // goes to the permission helper.
    switch (requestCode) {
      case 4:
        handlePickedImage(data);
        break;
      case 5:
        if (resultCode == Activity.RESULT_OK) {
          handleCapturedImage();
        }
        break;
      default:
        permissionHelper.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      default:
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_document);
    setupFullScreenToolbar();
    setToolbarTitle(getResources().getString(R.string.text_Document));
    fileUtil = new ImageFileHelper(this);
    // The list and adapter must exist before loadDocuments starts, and fileUtil before any camera
    // use. permissionHelper is created last, but before any tap can reach showImageSourceDialog.
    setupDocumentList();
    loadDocuments();
    permissionHelper = HelperFactory.createPermissionHelper(this, HelperFactory.CAMERA);
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Restores the camera target so that a capture result after recreation still finds its file.
    pictureUri = savedInstanceState.getParcelable("picUri");
  }

  @Override
  protected void onResume() {
    super.onResume();
    setProviderStatusListener(this);
    setConnectivityListener(this);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Stored before the superclass call, under the key that onRestoreInstanceState reads back.
    outState.putParcelable("picUri", pictureUri);
    super.onSaveInstanceState(outState);
  }

  protected void showImageSourceDialog() {
    // The picker opens only after the camera permissions are granted; a denial leaves the upload
    // dialog as it is.
    permissionHelper.request(
        new PermissionHelper.PermissionCallback() {
          @Override
          public void onPermissionDenied(PermissionAdapter permissionAdapter) {
          }

          @Override
          public void onPermissionGranted(PermissionAdapter permissionAdapter) {
            // Each choice closes the picker before it launches the camera or the gallery.
            imageSourceDialog =
                new MediaPickerDialog(DocumentActivity.this) {
                  @Override
                  public void onCameraClick() {
                    imageSourceDialog.dismiss();
                    openCamera();
                  }

                  @Override
                  public void onGalleryClick() {
                    imageSourceDialog.dismiss();
                    openGallery();
                  }
                };
            imageSourceDialog.show();
          }
        });
  }
}
