/*
 * Shows the driver's stored profile in locked fields and lets the driver edit and save it. The
 * first tap on the toolbar icon switches to edit mode, and later taps validate the form and run
 * saveProfile. If the phone is unchanged, saveProfile asks for the current password straight away;
 * if it changed, it first runs a phone check and a verification flow. updateProfile then sends
 * every field as one multipart request, adding the cropped and compressed picture if one was
 * chosen, stores the returned provider and leaves the screen. Camera, gallery and cropper results
 * all return through onActivityResult, and a country-list subscription active between onStart and
 * onStop selects the stored dial code.
 */
package com.jalnoria.eber.driver.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.jalnoria.eber.driver.AppBaseActivity;
import com.jalnoria.eber.driver.MyApplication;
import com.jalnoria.eber.driver.components.CountryPhoneInput.CountryPhoneController;
import com.jalnoria.eber.driver.components.CountryPhoneInput.PhoneInput;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.components.c.MediaPickerDialog;
import com.jalnoria.eber.driver.components.c.TextInputDialog;
import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.helpers.ErrorLogger;
import com.jalnoria.eber.driver.helpers.HelperFactory;
import com.jalnoria.eber.driver.helpers.ImageCompressTask;
import com.jalnoria.eber.driver.helpers.ImageFileHelper;
import com.jalnoria.eber.driver.helpers.ImageTouchListener;
import com.jalnoria.eber.driver.helpers.PermissionHelper;
import com.jalnoria.eber.driver.helpers.PhoneVerifier;
import com.jalnoria.eber.driver.helpers.PictureLoader;
import com.jalnoria.eber.driver.verification.VerificationCallback;
import com.jalnoria.eber.driver.models.datamodels.Country;
import com.jalnoria.eber.driver.models.responsemodels.ProviderDataResponse;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;
import com.jalnoria.eber.driver.provider.base.Subscriber;
import com.jalnoria.eber.driver.provider.countrylist.CountryListPresenter;
import com.jalnoria.eber.driver.ui.SignInActivity.SignInActivity;
import com.jalnoria.eber.driver.ui.adapter.PermissionAdapter;
import com.queencar.driver.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import okhttp3.RequestBody;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import retrofit2.Call;
import retrofit2.Callback;

public class ProfileActivity extends AppBaseActivity {
  /**
   * Built over phoneInput in onCreate; countryListener uses it to apply the stored country to the
   * phone field.
   */
  CountryPhoneController countrySelector;
  private ImageFileHelper photoFileCreator;
  private MyFontEdittextView firstNameEdit, lastNameEdit, addressEdit, emailEdit;
  private MyFontTextView fullNameView;
  private ScrollView scrollView;
  private ImageView profileImage;
  /**
   * Uri of the photo being captured or the image picked. onSaveInstanceState keeps it so that a
   * camera result under code 5 can still be cropped after the activity is recreated.
   */
  private Uri picUri;
  private int minPhoneLength = 4;
  private int maxPhoneLength = 20;
  /**
   * False until the first toolbar tap and never set back afterwards. It also gates the picture
   * chooser and the country picker.
   */
  private boolean isEditing;
  /**
   * Empty means no new picture, so updateProfile passes null instead of a file part.
   */
  private String picturePath = "";
  private TextInputDialog passwordDialog;
  private MediaPickerDialog pictureDialog;
  private PermissionHelper permissionManager;
  /**
   * Runs the verification flow for a changed phone. This is separate from phoneVerifier, which
   * only accepts or rejects the number through its callback.
   */
  private com.jalnoria.eber.driver.verification.PhoneVerifier accountVerifier;
  private PictureLoader pictureLoader;
  private PhoneInput phoneInput;
  private PhoneVerifier phoneVerifier;
  /**
   * Dial code stored when the screen was created. countryListener selects the country that has
   * this code.
   */
  String originalCountryCode = "";

  /**
   * Called only after the camera returns RESULT_OK, so the photo is already at picUri.
   */
  private void cropCapturedPhoto() {
    cropImage(picUri);
  }

  private void saveProfile() {
    // Compares the dial code and number as one string with the stored pair. For example "+44" +
    // "7700900123" equals the stored "+44" and "7700900123", so the password prompt opens at once
    // with an empty method and secret.
    if (TextUtils.equals(phoneInput.getCountryCodeText() + phoneInput.getPhoneText(),
        preferenceHelper.getCountryPhoneCode() + preferenceHelper.getPhone())) {
      showPasswordDialog(preferenceHelper.getCountryPhoneCode(), preferenceHelper.getPhone(),"","");
    } else {
      // For a changed phone, a rejected number puts an error on the phone field. An accepted
      // number starts verification, and only its verified callback opens the password prompt,
      // passing on the method and secret it returns.
      phoneVerifier.checkPhoneNumber(phoneInput.getCountryCodeText(), phoneInput.getPhoneText(), new PhoneVerifier.PhoneVerifierCallback() {
        @Override
        public void onPhoneRejected(String countryCode, String phone) {
          phoneInput.requestPhoneFocus();
          phoneInput.setPhoneError(getString(R.string.error_code_456));
        }

        @Override
        public void onFailure(String dialCode, String number, Throwable throwable) {
          // A failure without a throwable shows nothing.
          if (throwable != null) {
            Toast.makeText(ProfileActivity.this, throwable.getLocalizedMessage(), Toast.LENGTH_LONG).show();
          }
        }

        @Override
        public void onPhoneAccepted(String dialCode, String phone) {
          accountVerifier.requestVerification(dialCode, phone, "verify_account", new VerificationCallback() {
            // Cancelling verification sends nothing and leaves the form in edit mode.
            @Override
            public void onCancelled() {

            }

            @Override
            public void onError(String error) {
              Toast.makeText(ProfileActivity.this, error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onVerifiedWithParams(String countryCode, String phone, String onlyNumber,String method, String secret) {
              showPasswordDialog(countryCode, phone, method,secret);
            }
          });
        }
      });
    }
  }

  private void fillProfileFields() {
    // The loader is kept in a field because canPickPicture asks it whether the image has finished
    // loading.
    pictureLoader = new PictureLoader(this, profileImage, null, findViewById(R.id.placeholder));
    pictureLoader.loadImage(preferenceHelper.getProfilePicture());
    firstNameEdit.setText(preferenceHelper.getFirstName());
    lastNameEdit.setText(preferenceHelper.getLastName());
    addressEdit.setText(preferenceHelper.getAddress());
    emailEdit.setText(preferenceHelper.getEmail());
    phoneInput.setPhoneText(preferenceHelper.getPhone());
    fullNameView.setText(String.format("%s %s", preferenceHelper.getFirstName(), preferenceHelper.getLastName()));
    // Only the dial code text is set here; countryListener applies the matching Country object
    // later.
    phoneInput.setCountryCodeText(preferenceHelper.getCountryPhoneCode());
  }

  private void openCamera() {
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // When a FileProvider is required, the camera app gets a content Uri whose authority is the
    // package name, along with read and write grants so it can write the photo. Otherwise a plain
    // file Uri is used.
    if (AppUtils.isFileProviderRequired()) {
      picUri = FileProvider.getUriForFile(this,
          getApplicationContext().getPackageName(), photoFileCreator.createImageFile());

      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    } else {
      picUri = Uri.fromFile(photoFileCreator.createImageFile().getAbsoluteFile());
    }
    ErrorLogger.logMessage("URI", picUri.toString());
    // The camera writes the photo to picUri. Code 5 in onActivityResult then crops from picUri,
    // not from the result Intent.
    intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
    startActivityForResult(intent, 5);
  }

  private void handleCropResult(int resultCode, Intent data) {
    // result is read before resultCode is checked because both branches use it.
    CropImage.ActivityResult result = CropImage.getActivityResult(data);
    if (resultCode == RESULT_OK) {
      // Until compression finishes, picturePath holds the path of the uncompressed crop. The
      // listener then replaces it with the compressed file's path and shows the cropped image, so
      // a save made before that uploads the uncompressed file.
      picturePath = photoFileCreator.getRealPathFromUri(result.getUri());
      ImageCompressTask compressTask = new ImageCompressTask(this);
      compressTask.setOnCompressedListener(path -> {
        pictureLoader.showImage(result.getUri());
        picturePath = path;
      });
      compressTask.execute(picturePath);
    } else if (resultCode == 204) {
      // Any other result code, such as a cancelled crop, leaves picturePath and the shown image as
      // they were.
      AppUtils.showToast(result.getError().getMessage(), this);
    }
  }

  private void cropImage(Uri uri) {
    CropImage.ActivityBuilder cropRequest = CropImage.activity(uri);
    // start(this) returns the crop to onActivityResult under the cropper's own request code, which
    // is handled as 203.
    cropRequest.setGuidelines(CropImageView.Guidelines.ON);
    cropRequest.start(this);
  }

  /**
   * Prompts for the current password, which the update request needs. An empty entry shows a toast
   * and keeps the dialog open. Any other entry dismisses the dialog and sends the update with the
   * given phone, dial code and verification values.
   */
  private void showPasswordDialog(String countryCode, String phone, String method, String secret) {
    passwordDialog =
        new TextInputDialog(this, getResources().getString(R.string.text_verify_account),
            getResources().getString(R.string.text_yes),
            getResources().getString(R.string.text_no),
            getResources().getString(R.string.text_pass_current_hint)) {
          @Override
          public void onInputSubmitted(String text) {
            if (!text.isEmpty()) {
              passwordDialog.dismiss();
              updateProfile(text, countryCode, phone, method,secret);
            } else {
              AppUtils.showToast(getString(R.string.msg_enter_password), ProfileActivity.this);
            }
          }

          @Override
          public void onClose() {
            dismiss();
          }
        };
    passwordDialog.show();
    passwordDialog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
  }

  /**
   * Phone and dial code come from the arguments rather than the field, so after verification they
   * are the verified values. The other parts come from the form or from stored preferences.
   */
  private void updateProfile(String oldPassword, String countryCode, String phone,String method,String secret) {
    Call<ProviderDataResponse> profileCall;
    HashMap<String, RequestBody> multipartTypedOutput = new HashMap<>();
    final ApiService apiServices;
    hideKeyboard();
    AppUtils.showProgressDialog(this);
    multipartTypedOutput.put("phone", ApiClient.toTextBody(phone));
    multipartTypedOutput.put("country_phone_code", ApiClient.toTextBody(countryCode));
    multipartTypedOutput.put("old_password", ApiClient.toTextBody(oldPassword));
    multipartTypedOutput.put("first_name", ApiClient.toTextBody(firstNameEdit.getText().toString()));
    multipartTypedOutput.put("last_name", ApiClient.toTextBody(lastNameEdit.getText().toString()));
    multipartTypedOutput.put("email", ApiClient.toTextBody(emailEdit.getText().toString()));
    // new_password is always empty here; the typed password is used only as old_password.
    multipartTypedOutput.put("new_password", ApiClient.toTextBody(""));
    multipartTypedOutput.put("bio", ApiClient.toTextBody(preferenceHelper.getBio()));
    multipartTypedOutput.put("provider_id", ApiClient.toTextBody(preferenceHelper.getProviderId()));
    multipartTypedOutput.put("address", ApiClient.toTextBody(addressEdit.getText().toString()));
    multipartTypedOutput.put("zipcode", ApiClient.toTextBody(preferenceHelper.getZipCode()));
    multipartTypedOutput.put("token", ApiClient.toTextBody(preferenceHelper.getSessionToken()));
      // secret and method are empty strings when the phone was unchanged.
      multipartTypedOutput.put("secret", ApiClient.toTextBody(secret));
      multipartTypedOutput.put("method", ApiClient.toTextBody(method));

    // A chosen picture goes as the pictureData file part; otherwise null is passed in its place.
    if (!TextUtils.isEmpty(picturePath)) {
      apiServices = ApiClient.getRetrofit().create(ApiService.class);
      profileCall = apiServices.updateProfile(
          ApiClient.createFilePart(this, picturePath, "pictureData"),
          multipartTypedOutput);
    } else {
      apiServices = ApiClient.getRetrofit().create(ApiService.class);
      profileCall = apiServices.updateProfile(null, multipartTypedOutput);
    }
    profileCall.enqueue(new Callback<ProviderDataResponse>() {
      @Override
      public void onResponse(Call<ProviderDataResponse> call, Response<ProviderDataResponse> response) {
        // Neither the failure callback nor an unsuccessful result closes the screen.
        AppUtils.hideProgressDialog();
        // Both the HTTP result and the body's own success check must pass before anything is
        // stored.
        if (responseChecker.isSuccessful(response)) {
          boolean isSuccess = responseChecker.isSuccessful(response.body(), false);
          if (isSuccess) {
            // The returned provider replaces the stored profile, so the profile shown next time
            // comes from the server's response; the screen then closes.
            SignInActivity.storeProvider(preferenceHelper, response.body());
            onBackPressed();
          }
        }
      }

      @Override
      public void onFailure(Call<ProviderDataResponse> call, Throwable t) {
        AppUtils.hideProgressDialog();
        AppUtils.showToast(t.getLocalizedMessage(), ProfileActivity.this);
        ErrorLogger.logError(ProfileActivity.class.getSimpleName(), t);
      }
    });
  }

  private void handlePickedImage(Intent data) {
    // A null Intent, as from a cancelled pick, does nothing.
    if (data != null) {
      picUri = data.getData();
      cropImage(picUri);
    }
  }

  /**
   * In edit mode a tap only validates and saves, and the screen never goes back to read-only,
   * since a successful save closes it.
   */
  private void toggleEditMode(View v) {
    if (isEditing) {
      if (isFormValid()) {
        saveProfile();
      }
    } else {
      // On the first tap the fields unlock and the toolbar icon becomes the save icon, with this
      // same method as its handler.
      setFieldsEnabled(true);
      isEditing = true;
      setToolbarIconOnly(
              ResourcesCompat.getDrawable(getResources(), R.drawable.new_ic_save_shadow, null),
              this::toggleEditMode);
    }
  }

  /**
   * Enables or disables the editable fields and the picture tap.
   */
  private void setFieldsEnabled(boolean isEditMode) {
    phoneInput.setPhoneEnabled(isEditMode);
    phoneInput.setCountryCodeEnabled(isEditMode);
    addressEdit.setEnabled(isEditMode);
    firstNameEdit.setEnabled(isEditMode);
    lastNameEdit.setEnabled(isEditMode);
    phoneInput.setEnabled(isEditMode);
    profileImage.setClickable(isEditMode);
    emailEdit.setEnabled(isEditMode);
  }

  /**
   * Gates the picture chooser. It must be in edit mode, and when a real profile picture exists it
   * must have finished loading. The base assets URL alone, or no URL at all, means no picture, so no
   * load is awaited.
   */
  private boolean canPickPicture() {
    if (!isEditing) return false;
    if (!TextUtils.isEmpty(preferenceHelper.getProfilePicture())
        && !preferenceHelper.getProfilePicture().equals("https://assets.example/publicfiles/"))
      return pictureLoader.isImageLoaded();
    return true;
  }

  /**
   * The pick returns under code 4 to handlePickedImage, which sends the returned Uri to the
   * cropper.
   */
  private void openGallery() {
    Intent galleryIntent = new Intent();
    galleryIntent.setType("image/*");
    galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
    startActivityForResult(galleryIntent, 4);
  }

  private void openChangePassword() {
    startActivity(new Intent(this, ProfileOldPasswordActivity.class));
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }

  @Override
  public void onNavigationClick() {
    onBackPressed();
  }

  /**
   * Results are routed by request code: 4 is the gallery pick, 5 the camera capture and 203 the
   * crop. 6 and 7 are the codes given to accountVerifier in onCreate, and 3 goes to the permission
   * helper.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 4:
        handlePickedImage(data);
        break;

      case 6:
      case 7:
        accountVerifier.onActivityResult(requestCode, resultCode, data);
        break;

      case 5:
        // A cancelled capture is not cropped, and picUri keeps the Uri that was prepared.
        if (resultCode == RESULT_OK) cropCapturedPhoto();
        break;

      case 203:
        handleCropResult(resultCode, data);
        break;

      case 3:
        permissionManager.onActivityResult(requestCode, resultCode, data);
        break;
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
  }

  @Override
  public void onClick(View v) {
    // A tap on the image or on the scroll view opens the source chooser only when canPickPicture
    // allows it.
    switch (v.getId()) {
      case R.id.ivProfileImage:
      case R.id.scrollView:
        if (canPickPicture()) {
          showImageSourceDialog();
        }
        break;
      case R.id.tvChangePassword:
        openChangePassword();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_profile);
    setupFullScreenToolbar();
    setToolbarTitle(getResources().getString(R.string.text_profile));
    setToolbarStyle(true);
    // The edit icon starts edit mode; toggleEditMode swaps it for the save icon.
    setToolbarIconOnly(ResourcesCompat.getDrawable(getResources(), R.drawable.new_ic_edit_shadow, null), this::toggleEditMode);
    isEditing = false;
    // Captured before any editing, so countryListener selects the stored country and not one typed
    // later.
    originalCountryCode = preferenceHelper.getCountryPhoneCode();
    emailEdit = findViewById(R.id.etProfileEmail);
    firstNameEdit = findViewById(R.id.etProfileFirstName);
    lastNameEdit = findViewById(R.id.etProfileLastName);
    phoneInput = findViewById(R.id.phoneInput);

    permissionManager = HelperFactory.createPermissionHelper(this, HelperFactory.CAMERA);
    // 7 and 6 are the request codes this verifier uses; onActivityResult and
    // onRequestPermissionsResult pass them back to it.
    accountVerifier = new com.jalnoria.eber.driver.verification.PhoneVerifier(this, 7, 6, preferenceHelper.getPrimaryVerificationConfig(), preferenceHelper.getSecondaryVerificationConfig());
    countrySelector = new CountryPhoneController(phoneInput);
    addressEdit = findViewById(R.id.etProfileAddress);
    fullNameView = findViewById(R.id.tvProfileFirstName);
    profileImage = findViewById(R.id.ivProfileImage);
    profileImage.setOnClickListener(this);
    scrollView = findViewById(R.id.scrollView);
    scrollView.setOnTouchListener(new ImageTouchListener(profileImage));
    findViewById(R.id.tvChangePassword).setOnClickListener(this);
    // fillProfileFields needs profileImage and phoneInput, which are found above. The fields are
    // then locked until the first toolbar tap.
    fillProfileFields();
    setFieldsEnabled(false);
    photoFileCreator = new ImageFileHelper(this);
    phoneVerifier = new PhoneVerifier(this);

    // The change-password link is hidden, though its click listener stays attached.
    findViewById(R.id.tvChangePassword).setVisibility(View.GONE);
    // Starts loading the country list. The state reaches countryListener only after onStart
    // subscribes it.
    MyApplication.getAppComponent().getCountryListPresenter().loadCountries();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (accountVerifier != null) {
      accountVerifier.stop();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String[] permissions,
                                         int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case 3:
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;

      case 6:
      case 7:
        accountVerifier.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // A saved picUri means a capture or pick was under way, so edit mode is restored for the
    // result that follows. Without one the screen stays read-only.
    picUri = savedInstanceState.getParcelable("picUri");
    if (picUri != null) {
      setFieldsEnabled(true);
      isEditing = true;
      setToolbarIconOnly(ResourcesCompat.getDrawable(getResources(),
          R.drawable.new_ic_save_shadow, null), this::toggleEditMode);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    setConnectivityListener(this);
    setProviderStatusListener(this);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Stored before super so the Uri survives if the activity is recreated while the camera is
    // open.
    outState.putParcelable("picUri", picUri);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The listener receives country state only between onStart and onStop; onStop removes the same
    // instance.
    MyApplication.getAppComponent().getCountryListPresenter().subscribe(countryListener);
  }

  @Override
  protected void onStop() {
    super.onStop();
    MyApplication.getAppComponent().getCountryListPresenter().unsubscribe(countryListener);
  }

  public void hideKeyboard() {
    // With no focused view there is no window token, so nothing is hidden.
    if (getCurrentFocus() != null) {
      InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
  }

  /**
   * Validates the form. Only one toast is shown. A phone error overrides a
   * name error, and a valid phone length is 4 to 20 characters inclusive.
   */
  protected boolean isFormValid() {
    // Checks run in order, and a later error replaces an earlier one. The dial code is checked
    // only when the number itself passes.
    String errorMessage = null;
    if (TextUtils.isEmpty(firstNameEdit.getText().toString())) {
      errorMessage = getString(R.string.msg_enter_name);
    } else if (TextUtils.isEmpty(lastNameEdit.getText().toString())) {
      errorMessage = getString(R.string.msg_enter_lname);
    }
    if (TextUtils.isEmpty(phoneInput.getPhoneText())) {
      errorMessage = getString(R.string.msg_enter_number);
      phoneInput.requestPhoneFocus();
    } else if (phoneInput.getPhoneText().length() > maxPhoneLength ||
        phoneInput.getPhoneText().length() < minPhoneLength ||
        !AppUtils.isValidPhoneNumber(phoneInput.getPhoneText(), phoneInput.getCountryCodeText())) {
      errorMessage = getString(R.string.msg_enter_valid_number);
      phoneInput.requestPhoneFocus();
    } else if (phoneInput.getCountryCodeText().trim().isEmpty()) {
      // Reached only when the number passes, so a valid-looking number with an empty dial code
      // still fails here.
      errorMessage = getString(R.string.message_enter_country_phonecode);
      phoneInput.requestPhoneFocus();
    }
    if (errorMessage != null) {
      Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
      return false;
    }
    return true;
  }

  protected void showImageSourceDialog() {
    // The chooser opens only after the camera permission is granted; a denial does nothing.
    permissionManager.request(new PermissionHelper.PermissionCallback() {
      @Override
      public void onPermissionDenied(PermissionAdapter permissionAdapter) {
      }

      @Override
      public void onPermissionGranted(PermissionAdapter permissionAdapter) {
        // Each choice dismisses the dialog before starting its activity.
        pictureDialog = new MediaPickerDialog(ProfileActivity.this) {
          @Override
          public void onCameraClick() {
            pictureDialog.dismiss();
            openCamera();
          }

          @Override
          public void onGalleryClick() {
            pictureDialog.dismiss();
            openGallery();
          }
        };
        pictureDialog.show();
      }
    });
  }

  /**
   * Selects the stored country if the list contains its dial code, and lets the code open the
   * country picker.
   */
  private Subscriber<CountryListPresenter.CountryListState> countryListener = new Subscriber<CountryListPresenter.CountryListState>() {

    @Override
    public void onStateChanged(CountryListPresenter.CountryListState state, String message) {
      // The first country whose dial code equals originalCountryCode is applied and the loop
      // stops. When none matches, the field keeps the text set by fillProfileFields.
      for (Country country : state.getCountries()) {
        if (TextUtils.equals(country.getCountryphonecode(), originalCountryCode)) {
          countrySelector.applyCountry(country);
          break;
        } else if (phoneInput.getCountryCodeText().isEmpty()) {
          phoneInput.setCountryCodeText("");
        }
      }
      // The picker handler is set again on every state change with that state's countries, and it
      // opens only in edit mode.
      phoneInput.setCountryCodeOnClickListener(view -> {
        if (isEditing) {
          new CountryPickerDialog(ProfileActivity.this, ProfileActivity.this, new ArrayList<>(state.getCountries())).show();
        }
      });
    }

    // Errors from the country load are ignored; the field keeps the stored dial code text and gets
    // no picker handler.
    @Override
    public void onError(String error) {

    }
  };
}
