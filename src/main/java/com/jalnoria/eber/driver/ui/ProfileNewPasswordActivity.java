/*
 * Takes a new password twice, checks it locally and submits it through the profile update
 * endpoint. It sends the current password, which ProfileOldPasswordActivity passes in the
 * "password" extra. All other profile parts are resent from stored preferences, so the request
 * carries the stored profile with only the new password. A successful response finishes the
 * screen, and a failing body shows the server's error code as a toast.
 */
package com.jalnoria.eber.driver.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalnoria.eber.driver.AppBaseActivity;
import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.helpers.ErrorLogger;
import com.jalnoria.eber.driver.models.responsemodels.ProviderDataResponse;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;
import com.queencar.driver.R;

import okhttp3.RequestBody;

import retrofit2.Response;

import java.util.HashMap;
import retrofit2.Call;
import retrofit2.Callback;

public class ProfileNewPasswordActivity extends AppBaseActivity {
    EditText  newPasswordEdit;
    EditText  confirmPasswordEdit;
    View updateButton;
    /**
     * The current password from the previous screen, read once in onCreate.
     */
    private String oldPassword;

    /**
     * Has the same request shape as ProfileActivity.updateProfile, but with no picture, email or
     * verification parts. The caller's callback receives the result.
     */
    private void updatePassword(String oldPassword, String newPassword, Callback<ProviderDataResponse> callback) {
        HashMap<String, RequestBody> multipartTypedOutput = new HashMap<>();
        multipartTypedOutput.put("old_password", ApiClient.toTextBody(oldPassword));
        multipartTypedOutput.put("new_password", ApiClient.toTextBody(newPassword));
        multipartTypedOutput.put("first_name", ApiClient.toTextBody(preferenceHelper.getFirstName()));
        multipartTypedOutput.put("last_name", ApiClient.toTextBody(preferenceHelper.getLastName()));
        multipartTypedOutput.put("phone", ApiClient.toTextBody(preferenceHelper.getPhone()));
        multipartTypedOutput.put("bio", ApiClient.toTextBody(preferenceHelper.getBio()));
        multipartTypedOutput.put("provider_id", ApiClient.toTextBody(preferenceHelper.getProviderId()));
        multipartTypedOutput.put("address", ApiClient.toTextBody(preferenceHelper.getAddress()));
        multipartTypedOutput.put("zipcode", ApiClient.toTextBody(preferenceHelper.getZipCode()));
        multipartTypedOutput.put("country_phone_code", ApiClient.toTextBody(preferenceHelper.getCountryPhoneCode()));
        multipartTypedOutput.put("token", ApiClient.toTextBody(preferenceHelper.getSessionToken()));
        ApiClient.getRetrofit().create(ApiService.class)
                .updateProfile(null, multipartTypedOutput).enqueue(callback);
    }

    private void submitNewPassword() {
        // Unlike the other screens, no progress dialog is shown before the request, yet both
        // callbacks hide one.
        if (isInputValid()) {
            // Trimmed the same way as in isInputValid, so the value sent is the one that was
            // checked.
            String newPassword = newPasswordEdit.getText().toString().trim();
            updatePassword(oldPassword, newPassword, new Callback<ProviderDataResponse>() {
                @Override
                public void onResponse(Call<ProviderDataResponse> call, Response<ProviderDataResponse> res) {
                    AppUtils.hideProgressDialog();
                    ProviderDataResponse providerDataResponse = res.body();
                    // An invalid response has no body; the checker has already told the driver.
                    if (responseChecker.isSuccessful(res)
                            && providerDataResponse.isSuccess()) {
                        // finish() returns to the old-password screen, which is still on the back
                        // stack.
                        finish();
                    } else if (providerDataResponse != null) {
                        // A body that reports failure shows the server's error code as a toast.
                        AppUtils.showErrorToast(
                                providerDataResponse.getErrorCode(),
                                ProfileNewPasswordActivity.this
                        );
                    }
                }

                @Override
                public void onFailure(Call<ProviderDataResponse> call, Throwable t) {
                    AppUtils.hideProgressDialog();
                    AppUtils.showToast(t.getLocalizedMessage(), ProfileNewPasswordActivity.this);
                    ErrorLogger.logError(ProfileActivity.class.getSimpleName(), t);
                }
            });
        }
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnUpdatePassword){
            submitNewPassword();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_new_password);
        // The extra must be present: without extras, getExtras() returns null and the screen
        // cannot start.
        oldPassword = getIntent().getExtras().getString("password");
        setupToolbar(true);
        setToolbarTitle(getResources().getString(R.string.text_profile));
        newPasswordEdit = findViewById(R.id.etNewPassword);
        confirmPasswordEdit = findViewById(R.id.etConfirmPassword);
        updateButton = findViewById(R.id.btnUpdatePassword);
        updateButton.setOnClickListener(this);
    }

    /**
     * Example: "abc12" is shorter than 6 after trimming and fails, focusing the new-password
     * field. "abc123" with the confirmation "abc124" fails the match and focuses the confirmation
     * field. Only the first error is shown.
     */
    protected boolean isInputValid() {
        String newPassword = newPasswordEdit.getText().toString().trim();
        String confirmPassword = confirmPasswordEdit.getText().toString().trim();
        String errorMessage = null;
        if (newPassword.length() < 6) {
            errorMessage = getString(R.string.msg_enter_valid_password);
            newPasswordEdit.requestFocus();
        } else if (!newPassword.equals(confirmPassword)) {
            errorMessage = getString(R.string.msg_incorrect_confirm_password);
            confirmPasswordEdit.requestFocus();
        }

        if (errorMessage != null) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
