/*
 * Final step of a password reset. It takes the phone number and country code from the starting
 * intent, checks that the two password fields agree, verifies the phone through PhoneVerifier,
 * then posts the new password with the verification values to the server. The update button stays
 * disabled while verification runs and is enabled again on cancel, on error, or 2 seconds after
 * success, when the reset request is sent. PhoneVerifier is built in onCreate with codes 7 and 6,
 * results with those codes are forwarded to it, and it is stopped in onDestroy.
 */
package com.jalnoria.eber.driver.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.jalnoria.eber.driver.AppBaseActivity;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.helpers.ErrorLogger;
import com.jalnoria.eber.driver.verification.PhoneVerifier;
import com.jalnoria.eber.driver.verification.VerificationCallback;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;
import com.google.android.material.textfield.TextInputLayout;
import com.queencar.driver.R;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewPasswordActivity extends AppBaseActivity {

    private TextInputLayout newPasswordLayout, confirmPasswordLayout;
    private  MyFontEdittextView newPasswordInput, confirmPasswordInput;
    private PhoneVerifier phoneVerifier;
    /**
     * Set from the intent extras in readPhoneExtras, and null when the intent has none; passed as
     * is to the verifier.
     */
    private String phone;
    private String countryPhoneCode;

    @Override
    public void onNavigationClick() {
        showKeyboard();
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only codes 7 and 6, the ones given to PhoneVerifier in onCreate, are forwarded; other
        // results are ignored.
        switch (requestCode) {
            case 7:
            case 6:
                phoneVerifier.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btnUpdatePassword:
                if (isInputValid()) {
                    // Disabling the button blocks a second verification while one is running; each
                    // callback below enables it again.
                    v.setEnabled(false);
                    // The verifier gets the phone from the intent and the action "reset_password".
                    phoneVerifier.requestVerification(countryPhoneCode,
                            phone, "reset_password", new VerificationCallback() {
                                @Override
                                public void onCancelled() {
                                    v.setEnabled(true);
                                }

                                @Override
                                public void onVerifiedWithParams(String countryPhoneCode,
                                                                 String phoneNumber,
                                                                 String action,
                                                                 String sessionInfo,
                                                                 String verificationCode) {
                                    final String phoneCode = countryPhoneCode;
                                    final String phone = phoneNumber;
                                    // In resetPassword, sessionInfo is sent as "method" and
                                    // verificationCode as "secret".
                                    final String sec = sessionInfo;
                                    final String action2 = verificationCode;
                                    // These parameters are used for verification.
                                    Handler handler = new Handler();
                                    // The reset runs 2000 ms after verification succeeds, and the
                                    // button stays disabled until then.
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            v.setEnabled(true);
                                            // Only the confirmation field is sent, because
                                            // isInputValid required it to equal the new password.
                                            // Its text is read when the delayed task runs, not
                                            // when the button was pressed, and null text becomes
                                            // an empty string.
                                            resetPassword(phoneCode, phone, confirmPasswordInput.getText() == null ? "" : confirmPasswordInput.getText().toString().trim(), sec, action2);
                                        }
                                    }, 2000);


                                }

                                @Override
                                public void onError(String errorMessage) {
                                    v.setEnabled(true);
                                    Toast.makeText(NewPasswordActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                                }

                            });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Used for reset password.
     *
     * @param countryPhoneCode  country code of the user's phone number.
     * @param phone             phone number of the user.
     * @param newPassword       its a new password for login.
     * @param sec               value sent as the verification method.
     * @param action2           value sent as the verification secret.
     */
    private void resetPassword(String countryPhoneCode, String phone, String newPassword, String sec, String action2) {
        // The progress dialog opened here is hidden on each response and failure path below.
        AppUtils.showProgressDialog(this);
        JSONObject resetPasswordObj = new JSONObject();
        try {
            // Request body fields; method and secret carry the values returned by the phone
            // verification.
            resetPasswordObj.put("phone", phone);
            resetPasswordObj.put ("country_phone_code", countryPhoneCode);
            resetPasswordObj.put("password", newPassword);
            resetPasswordObj.put("method", sec);
            resetPasswordObj.put("secret",action2);
            Call<IsSuccessResponse> forgetPasswordCall = ApiClient.getRetrofit().create
                    (ApiService.class).forgotPassword(ApiClient.
                    toJsonBody(resetPasswordObj));
            forgetPasswordCall.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call,Response<IsSuccessResponse> response) {
                    // When responseChecker rejects the response, it has told the driver; only the
                    // progress dialog is hidden.
                    if (responseChecker.isSuccessful(response)) {
                        // On isSuccess the main screen opens and the server message is shown as a
                        // toast; otherwise the error code is turned into an error toast.
                        if (response.body().isSuccess()) {
                            openMainActivity();
                            AppUtils.showToast(response.body().getMessage(), NewPasswordActivity.this);
                            AppUtils.hideProgressDialog();
                        }else {
                            AppUtils.hideProgressDialog();
                            AppUtils.showErrorToast(response.body().getErrorCode(), NewPasswordActivity.this);

                        }

                    } else {
                        AppUtils.hideProgressDialog();
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppUtils.hideProgressDialog();
                    AppUtils.showToast(t.getLocalizedMessage(), NewPasswordActivity.this);
                    ErrorLogger.logException(NewPasswordActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException e) {
            ErrorLogger.logException("SignInActivity", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_new_password);
        setupToolbar(true);
        // Restyles the toolbar for this screen with an inverted background, no title and a
        // navigation icon tinted in the contrast color.
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_text_contrast_invert));
        setToolbarTitle("");
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_text_contrast), PorterDuff.Mode.SRC_ATOP);
        // Runs in onCreate, so phone and countryPhoneCode are set before the button can be
        // pressed.
        readPhoneExtras();

        newPasswordLayout = findViewById(R.id.tilPasswordNew);
        confirmPasswordLayout = findViewById(R.id.tilPasswordConfirm);
        confirmPasswordInput = findViewById(R.id.etConfirmPassword);
        newPasswordInput = findViewById(R.id.etNewPassword);

        findViewById(R.id.btnUpdatePassword).setOnClickListener(this);

        boolean isPhoneHint = preferenceHelper.isPhoneHintEnabled();
        boolean isPhoneVoice = preferenceHelper.isPhoneVoiceEnabled();

        // When phone hint and voice are both off in preferences, both are turned on, so the
        // verifier always gets at least one of the two.
        if (!isPhoneHint && !isPhoneVoice) {
            isPhoneHint = true;
            isPhoneVoice = true;
        }
        // 7 and 6 must match the cases in onActivityResult and onRequestPermissionsResult, or the
        // verifier never sees its results.
        phoneVerifier = new PhoneVerifier(this, 7, 6, isPhoneHint, isPhoneVoice);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The verifier is stopped when the screen is destroyed; the null check covers the case
        // where it was never created.
        if(phoneVerifier != null) {
            phoneVerifier.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 7:
            case 6:
                phoneVerifier.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        setProviderStatusListener(this);
        setConnectivityListener(this);

    }

    /**
     * Reads the phone number and its country code passed in the intent.
     */
    private void readPhoneExtras() {

        Intent i = getIntent();

        // Without extras, both fields stay null.
        if (i.getExtras() != null) {
            phone = i.getExtras().getString("phone");
            countryPhoneCode = i.getExtras().getString("country_phone_code");
        }
    }

    /**
     * Validates the new and the confirmation password.
     *
     * @return true if both passwords are valid
     */
    protected boolean isInputValid() {
        // Both values are trimmed, so surrounding spaces neither count toward the length nor cause
        // a mismatch.
        String newPassword = newPasswordInput.getText().toString().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();

        final String msg;
        // The checks run in order and the first failure wins: empty new password, then a
        // confirmation that is empty or shorter than 6, then a mismatch. "abc123" with "abc12"
        // fails on length before the mismatch check, while "abcdef" with "abcdeg" fails as a
        // mismatch. Only the confirmation's length is checked, but the equality rule gives the new
        // password the same minimum.
        if (TextUtils.isEmpty(newPassword)) {
            msg = getString(R.string.msg_enter_password);
            newPasswordInput.requestFocus();
            newPasswordLayout.setError(msg);
        } else if (TextUtils.isEmpty(confirmPassword) || confirmPassword.length() < 6) {
            msg = getString(R.string.msg_enter_valid_password);
            confirmPasswordInput.requestFocus();
            confirmPasswordLayout.setError(msg);
        } else if (!TextUtils.equals(newPassword, confirmPassword)) {
            msg = getString(R.string.msg_incorrect_confirm_password);
            // The mismatch error goes on the confirmation field without moving focus.
            confirmPasswordLayout.setError(msg);
        } else {
            msg = null;
        }
        return msg == null;
    }
}
