/*
 * A sign-in tap validates the phone, country code and password, then posts them with the device
 * token and timezone to loginV2. On success the reply goes to storeProvider, the main drawer opens
 * and this screen closes. The country list comes from the shared presenter, subscribed between
 * onStart and onStop, and each new list state re-applies a country to the phone input.
 * storeProvider is static, so registration stores its reply the same way.
 */
package com.jalnoria.eber.driver.ui.SignInActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jalnoria.eber.driver.AppBaseActivity;
import com.jalnoria.eber.driver.MyApplication;
import com.jalnoria.eber.driver.components.CountryPhoneInput.CountryPhoneController;
import com.jalnoria.eber.driver.components.CountryPhoneInput.PhoneInput;
import com.jalnoria.eber.driver.components.ItemPickerDialog;
import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.helpers.ErrorLogger;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.models.datamodels.Country;
import com.jalnoria.eber.driver.models.responsemodels.ProviderDataResponse;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;
import com.jalnoria.eber.driver.provider.base.Subscriber;
import com.jalnoria.eber.driver.provider.base.callback.ErrorCodeCallback;
import com.jalnoria.eber.driver.provider.countrylist.CountryListPresenter;
import com.jalnoria.eber.driver.ui.NewPasswordActivity;
import com.queencar.driver.R;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the driver in with phone, country code and password, stores the session and profile the
 * other screens read, then opens the drawer. "Forgot password" hands the entered phone to
 * NewPasswordActivity.
 */
public class SignInActivity extends AppBaseActivity {

    private PhoneInput phoneInput;
    private EditText passwordInput;
    /**
     * Applies a chosen country to the phone input.
     */
    private CountryPhoneController countrySelector;

    /**
     * Stores a sign-in or registration reply where the app reads it back.
     */
    public static void storeProvider(PreferenceHelper preferenceHelper, ProviderDataResponse provider) {
        // Every listed field is written from the reply, so a new sign-in replaces what an earlier
        // one stored under these keys.
        preferenceHelper.setSessionToken(provider.getToken());
        preferenceHelper.setProviderId(provider.getProviderId());
        preferenceHelper.setFirstName(provider.getFirstName());
        preferenceHelper.setLastName(provider.getLastName());
        preferenceHelper.setEmail(provider.getEmail());
        preferenceHelper.setPhone(provider.getPhone());
        preferenceHelper.setCountryPhoneCode(provider.getCountryPhoneCode());
        preferenceHelper.setProfilePicture(provider.getPicture());
        preferenceHelper.setAddress(provider.getAddress());
        preferenceHelper.setBio(provider.getBio());
        preferenceHelper.setZipCode(provider.getZipcode());
        preferenceHelper.setCountry(provider.getCountry());
        preferenceHelper.setUniqueId(provider.getUniqueId());
        preferenceHelper.setProviderType(provider.getProviderType());
        // The approval, activity, availability and document flags are stored as the server sent
        // them; other screens read them from the preferences.
        preferenceHelper.setIsApproved(provider.getIsApproved());
        preferenceHelper.setIsActive(provider.getIsActive());
        preferenceHelper.setIsProviderAvailable(provider.getIsAvailable());
        preferenceHelper.setIsPartnerApprovedByAdmin(provider.getIsPartnerApprovedByAdmin());
        preferenceHelper.setAllDocumentsUploaded(provider.getIsDocumentUploaded());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        setupToolbar(true);
        setToolbarTitle(getString(R.string.screens_sign_in));
        phoneInput = findViewById(R.id.phoneInput);
        passwordInput = findViewById(R.id.etSignInPassword);
        countrySelector = new CountryPhoneController(phoneInput);
        findViewById(R.id.btnSignIn).setOnClickListener(this);
        findViewById(R.id.tvForgotPassword).setOnClickListener(this);
        // The resulting state reaches countryListener, which is subscribed in onStart.
        MyApplication.getAppComponent().getCountryListPresenter().loadCountries();
    }

    @Override
    protected void onStart() {
        super.onStart();
        MyApplication.getAppComponent().getCountryListPresenter().subscribe(countryListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.getAppComponent().getCountryListPresenter().unsubscribe(countryListener);
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSignIn:
                if (isValid()) {
                    signIn();
                }
                break;
            case R.id.tvForgotPassword:
                // Forgot password needs only the phone; the country code is passed as currently
                // shown, even when it is empty.
                if (TextUtils.isEmpty(phoneInput.getPhoneText())) {
                    phoneInput.setPhoneError(getString(R.string.msg_enter_number));
                    phoneInput.requestPhoneFocus();
                } else {
                    Intent intent = new Intent(this, NewPasswordActivity.class);
                    intent.putExtra("phone", phoneInput.getPhoneText());
                    intent.putExtra("country_phone_code", phoneInput.getCountryCodeText());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Lighter than registration: there is no phone length range, only non-empty checks, and only
     * the first failing rule is shown.
     */
    private boolean isValid() {
        String msg = null;
        if (TextUtils.isEmpty(phoneInput.getPhoneText())) {
            msg = getString(R.string.msg_enter_number);
            phoneInput.requestPhoneFocus();
        } else if (phoneInput.getCountryCodeText().trim().isEmpty()) {
            msg = getString(R.string.message_enter_country_phonecode);
        } else if (TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
            msg = getString(R.string.msg_enter_password);
            passwordInput.requestFocus();
        }
        if (msg != null) {
            AppUtils.showToast(msg, this);
        }
        return msg == null;
    }

    private void signIn() {
        AppUtils.showProgressDialog(this);
        JSONObject object = new JSONObject();
        try {
            object.put("phone", phoneInput.getPhoneText());
            object.put("country_phone_code", phoneInput.getCountryCodeText());
            // Trimmed, as registration trims the password before sending it.
            object.put("password", passwordInput.getText().toString().trim());
            object.put("device_token", preferenceHelper.getDeviceToken());
            object.put("device_type", "android");
            object.put("device_timezone", TimeZone.getDefault().getID());
            object.put("login_by", "manual");
            ApiClient.getRetrofit().create(ApiService.class).loginV2(ApiClient.toJsonBody(object))
                    .enqueue(new ErrorCodeCallback<ProviderDataResponse>(this) {
                        @Override
                        public void onSuccess(ProviderDataResponse data) {
                            AppUtils.hideProgressDialog();
                            // Uses the same storage as registration, so both paths leave identical
                            // preferences.
                            storeProvider(preferenceHelper, data);
                            openMainDrawerActivity();
                            finish();
                        }

                        @Override
                        public void onError(String message, int errorCode) {
                            AppUtils.hideProgressDialog();
                            AppUtils.showToast(message, SignInActivity.this);
                        }
                    });
        } catch (JSONException e) {
            // Hides the dialog here too, because no request was sent and no callback will run.
            AppUtils.hideProgressDialog();
            ErrorLogger.log(SignInActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Selects the stored country code when the list has it, otherwise the first country; the
     * code opens the country picker.
     */
    private final Subscriber<CountryListPresenter.CountryListState> countryListener = new Subscriber<CountryListPresenter.CountryListState>() {
        @Override
        public void onStateChanged(CountryListPresenter.CountryListState state, String byAction) {
            if (state.getCountries().isEmpty()) {
                return;
            }
            // Falls back to the first country when none matches the stored code, for example when
            // no code is stored.
            Country selected = state.getCountries().get(0);
            // The loop does not stop at a match, so when several countries share the stored code,
            // the last one is selected.
            for (Country country : state.getCountries()) {
                if (TextUtils.equals(country.getCountryphonecode(), preferenceHelper.getCountryPhoneCode())) {
                    selected = country;
                }
            }
            // Applied on every list state, unlike registration, so a new state resets the shown
            // country to the stored one.
            countrySelector.applyCountry(selected);
            phoneInput.setCountryCodeOnClickListener(view ->
                    new ItemPickerDialog(SignInActivity.this, new ArrayList<>(state.getCountries())) {
                        @Override
                        public void onCountrySelected(int i, ArrayList<Country> countries) {
                            // A picker choice changes only the phone input; nothing is stored
                            // until a sign-in succeeds.
                            countrySelector.applyCountry(countries.get(i));
                            dismiss();
                        }
                    }.show());
        }

        @Override
        public void onError(String message) {
            AppUtils.showToast(message, SignInActivity.this);
        }
    };
}
