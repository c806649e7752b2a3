/*
 * Asks for the current password and checks it by sending a profile update whose old and new
 * password are both the typed value, with all other fields taken from stored preferences. A
 * successful response opens ProfileNewPasswordActivity with that password as its "password" extra.
 * A failing body shows the server's error code. A progress dialog covers the request and is hidden
 * in both callbacks.
 */
package com.jalnoria.eber.driver.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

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

public class ProfileOldPasswordActivity extends AppBaseActivity {
    EditText  oldPasswordEdit;
    View forwardButton;

    /**
     * The typed value goes in both old_password and new_password, which lets the update endpoint
     * serve as a check of the current password. No email or picture part is sent.
     */
    private void checkOldPassword(String oldPassword, Callback<ProviderDataResponse> callback) {
        HashMap<String, RequestBody> multipartTypedOutput = new HashMap<>();
        multipartTypedOutput.put("old_password", ApiClient.toTextBody(oldPassword));
        multipartTypedOutput.put("new_password", ApiClient.toTextBody(oldPassword));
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

    /**
     * This screen stays open underneath, so finishing the new-password screen comes back here.
     */
    private void openNewPasswordScreen(String password) {
        Intent intent = new Intent(this, ProfileNewPasswordActivity.class);
        intent.putExtra("password", password);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void submitOldPassword() {
        // Trimmed, and an empty entry is still sent to the server.
        String oldPassword = oldPasswordEdit.getText().toString().trim();
        AppUtils.showProgressDialog(this);
        checkOldPassword(oldPassword, new Callback<ProviderDataResponse>() {
            @Override
            public void onResponse(Call<ProviderDataResponse> call, Response<ProviderDataResponse> res) {
                AppUtils.hideProgressDialog();
                ProviderDataResponse providerDataResponse = res.body();
                if (responseChecker.isSuccessful(res)
                    && providerDataResponse.isSuccess()) {
                    // The same trimmed password is passed on, so the next screen can send it as
                    // old_password.
                    openNewPasswordScreen(oldPassword);
                } else if (providerDataResponse != null) {
                    // An unsuccessful HTTP result has no body to read, so only a body that reports
                    // failure shows this toast.
                    AppUtils.showErrorToast(
                        providerDataResponse.getErrorCode(),
                        ProfileOldPasswordActivity.this
                    );
                }
            }

            @Override
            public void onFailure(Call<ProviderDataResponse> call, Throwable t) {
                AppUtils.hideProgressDialog();
                AppUtils.showToast(t.getLocalizedMessage(), ProfileOldPasswordActivity.this);
                ErrorLogger.logError(ProfileActivity.class.getSimpleName(), t);
            }
        });
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnForward){
            submitOldPassword();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_profile_old_password);
        setupToolbar(true);
        setToolbarTitle(getResources().getString(R.string.text_profile));
        oldPasswordEdit = findViewById(R.id.etOldPassword);
        forwardButton = findViewById(R.id.btnForward);
        forwardButton.setOnClickListener(this);
    }
}
