/*
 * A register tap runs isValid, then the server's phone-free check, then PhoneVerifier, and only a
 * verified method and code lead to the multipart registration request. The country comes from the
 * shared country list presenter, which is subscribed between onStart and onStop. Choosing a
 * country clears the city and fetches that country's cities into the list the city dialog reads.
 * Activity and permission results are forwarded to the verifier, which onDestroy stops.
 */
package com.jalnoria.eber.driver.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnoria.eber.driver.AppBaseActivity;
import com.jalnoria.eber.driver.MyApplication;
import com.jalnoria.eber.driver.components.CountryPhoneInput.CountryPhoneController;
import com.jalnoria.eber.driver.components.CountryPhoneInput.PhoneInput;
import com.jalnoria.eber.driver.components.ItemPickerDialog;
import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.helpers.ErrorLogger;
import com.jalnoria.eber.driver.models.datamodels.City;
import com.jalnoria.eber.driver.models.datamodels.Country;
import com.jalnoria.eber.driver.models.responsemodels.CitiesResponse;
import com.jalnoria.eber.driver.models.responsemodels.ProviderDataResponse;
import com.jalnoria.eber.driver.models.responsemodels.VerificationResponse;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;
import com.jalnoria.eber.driver.provider.base.Subscriber;
import com.jalnoria.eber.driver.provider.base.callback.ErrorCodeCallback;
import com.jalnoria.eber.driver.provider.countrylist.CountryListPresenter;
import com.jalnoria.eber.driver.ui.SignInActivity.SignInActivity;
import com.jalnoria.eber.driver.verification.PhoneVerifier;
import com.jalnoria.eber.driver.verification.VerificationCallback;
import com.queencar.driver.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a new driver: names, phone with its country, city and password. The phone must not be
 * registered yet and is verified before providerregister; the reply is stored as sign-in stores it.
 */
public class RegisterActivity extends AppBaseActivity {

    private EditText firstNameInput, lastNameInput, passwordInput, confirmPasswordInput;
    private TextView cityText;
    private PhoneInput phoneInput;
    /**
     * Applies the chosen country to the phone field and supplies the length limits that isValid
     * checks.
     */
    private CountryPhoneController countrySelector;
    private PhoneVerifier phoneVerifier;
    /**
     * Set only through selectCountry; it stays null until the country list arrives, and while it
     * is null validation fails.
     */
    private Country selectedCountry;
    /**
     * Cleared on every country change, so a selected city always comes from the current country's
     * list.
     */
    private City selectedCity;
    /**
     * Replaced by each successful cities reply; the city dialog maps its selected index straight
     * into this list.
     */
    private final List<City> cities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setupToolbar(true);
        setToolbarTitle(getString(R.string.screens_register));
        firstNameInput = findViewById(R.id.etRegisterFirstName);
        lastNameInput = findViewById(R.id.etRegisterLastName);
        phoneInput = findViewById(R.id.phoneInput);
        cityText = findViewById(R.id.tvRegisterCity);
        passwordInput = findViewById(R.id.etRegisterPassword);
        confirmPasswordInput = findViewById(R.id.etRegisterConfirmPassword);
        countrySelector = new CountryPhoneController(phoneInput);
        cityText.setOnClickListener(this);
        findViewById(R.id.tvRegisterTerms).setOnClickListener(this);
        findViewById(R.id.btnRegister).setOnClickListener(this);

        // The stored preferences decide which verification ways the verifier offers.
        boolean isPhoneHint = preferenceHelper.isPhoneHintEnabled();
        boolean isPhoneVoice = preferenceHelper.isPhoneVoiceEnabled();
        // As on the password reset screen, at least one verification way is always offered.
        if (!isPhoneHint && !isPhoneVoice) {
            isPhoneHint = true;
            isPhoneVoice = true;
        }
        // Created once per screen and used by verifyPhone; the two result callbacks below forward
        // to it, and onDestroy stops it.
        phoneVerifier = new PhoneVerifier(this, 7, 6, isPhoneHint, isPhoneVoice);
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
    protected void onDestroy() {
        super.onDestroy();
        if (phoneVerifier != null) {
            phoneVerifier.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the verifier receive the results of whatever it started from this activity.
        phoneVerifier.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        phoneVerifier.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRegisterCity:
                showCityDialog();
                break;
            case R.id.tvRegisterTerms:
                startActivity(new Intent(this, TermsActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.btnRegister:
                // The server check and verification start only after every local rule passes.
                if (isValid()) {
                    checkPhoneFree();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the first failing rule is shown, and nothing is sent while one fails.
     */
    private boolean isValid() {
        String msg = null;
        if (TextUtils.isEmpty(firstNameInput.getText().toString().trim())) {
            msg = getString(R.string.msg_enter_name);
            firstNameInput.requestFocus();
        } else if (TextUtils.isEmpty(lastNameInput.getText().toString().trim())) {
            msg = getString(R.string.msg_enter_lname);
            lastNameInput.requestFocus();
        } else if (TextUtils.isEmpty(phoneInput.getPhoneText())) {
            msg = getString(R.string.msg_enter_number);
            phoneInput.requestPhoneFocus();
        } else if (phoneInput.getPhoneText().length() < countrySelector.getMinLength()
                || phoneInput.getPhoneText().length() > countrySelector.getMaxLength()) {
            msg = getString(R.string.msg_enter_valid_number);
            phoneInput.requestPhoneFocus();
        } else if (selectedCountry == null || phoneInput.getCountryCodeText().trim().isEmpty()) {
            msg = getString(R.string.message_enter_country_phonecode);
        } else if (selectedCity == null) {
            msg = getString(R.string.screens_select_city);
        } else if (TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
            msg = getString(R.string.msg_enter_password);
            passwordInput.requestFocus();
        } else if (passwordInput.getText().toString().trim().length() < 6) {
            msg = getString(R.string.msg_enter_valid_password);
            passwordInput.requestFocus();
        } else if (!TextUtils.equals(passwordInput.getText().toString().trim(),
                confirmPasswordInput.getText().toString().trim())) {
            msg = getString(R.string.msg_incorrect_confirm_password);
            confirmPasswordInput.requestFocus();
        }
        if (msg != null) {
            AppUtils.showToast(msg, this);
        }
        return msg == null;
    }

    /**
     * A phone that is already registered is answered with an error, shown as is.
     */
    private void checkPhoneFree() {
        // The progress dialog is hidden on every path: success, server error and a JSON failure.
        AppUtils.showProgressDialog(this);
        JSONObject object = new JSONObject();
        try {
            object.put("phone", phoneInput.getPhoneText());
            object.put("country_phone_code", phoneInput.getCountryCodeText());
            ApiClient.getRetrofit().create(ApiService.class)
                    .checkProviderRegistered(ApiClient.toJsonBody(object))
                    .enqueue(new ErrorCodeCallback<VerificationResponse>(this) {
                        @Override
                        public void onSuccess(VerificationResponse data) {
                            AppUtils.hideProgressDialog();
                            verifyPhone();
                        }

                        @Override
                        public void onError(String message, int errorCode) {
                            AppUtils.hideProgressDialog();
                            AppUtils.showToast(message, RegisterActivity.this);
                        }
                    });
        } catch (JSONException e) {
            AppUtils.hideProgressDialog();
            ErrorLogger.log(RegisterActivity.class.getSimpleName(), e);
        }
    }

    private void verifyPhone() {
        // Cancelling verification sends nothing and leaves the form as it was.
        phoneVerifier.requestVerification(phoneInput.getCountryCodeText(), phoneInput.getPhoneText(),
                "register", new VerificationCallback() {
                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onVerifiedWithParams(String prefix, String number, String action,
                                                     String method, String code) {
                        // The verification method and code are sent as method and secret with the
                        // registration.
                        register(method, code);
                    }

                    @Override
                    public void onError(String error) {
                        AppUtils.showToast(error, RegisterActivity.this);
                    }
                });
    }

    private void register(String method, String secret) {
        AppUtils.showProgressDialog(this);
        // Each field goes as its own text part; the names and password are trimmed as isValid
        // checked them, and the phone fields are sent as entered.
        HashMap<String, RequestBody> parts = new HashMap<>();
        parts.put("first_name", ApiClient.toTextBody(firstNameInput.getText().toString().trim()));
        parts.put("last_name", ApiClient.toTextBody(lastNameInput.getText().toString().trim()));
        parts.put("phone", ApiClient.toTextBody(phoneInput.getPhoneText()));
        parts.put("country_phone_code", ApiClient.toTextBody(phoneInput.getCountryCodeText()));
        // selectedCountry and selectedCity are non-null here because isValid required both.
        parts.put("country", ApiClient.toTextBody(selectedCountry.getCountryname()));
        parts.put("city", ApiClient.toTextBody(selectedCity.getCityname()));
        parts.put("password", ApiClient.toTextBody(passwordInput.getText().toString().trim()));
        // The device token, type, timezone and login_by match what sign-in sends.
        parts.put("device_token", ApiClient.toTextBody(preferenceHelper.getDeviceToken()));
        parts.put("device_type", ApiClient.toTextBody("android"));
        parts.put("device_timezone", ApiClient.toTextBody(TimeZone.getDefault().getID()));
        parts.put("login_by", ApiClient.toTextBody("manual"));
        parts.put("method", ApiClient.toTextBody(method));
        parts.put("secret", ApiClient.toTextBody(secret));
        ApiClient.getRetrofit().create(ApiService.class).registerProvider(null, parts)
                .enqueue(new ErrorCodeCallback<ProviderDataResponse>(this) {
                    @Override
                    public void onSuccess(ProviderDataResponse data) {
                        AppUtils.hideProgressDialog();
                        // Stores the reply through the same method sign-in uses, so a new
                        // registration leaves the app signed in; finish() keeps this screen off
                        // the back stack.
                        SignInActivity.storeProvider(preferenceHelper, data);
                        openMainDrawerActivity();
                        finish();
                    }

                    @Override
                    public void onError(String message, int errorCode) {
                        AppUtils.hideProgressDialog();
                        AppUtils.showToast(message, RegisterActivity.this);
                    }
                });
    }

    private void selectCountry(Country country) {
        selectedCountry = country;
        // The old city cannot belong to the new country, so it is cleared before the new list is
        // requested.
        selectedCity = null;
        cityText.setText("");
        countrySelector.applyCountry(country);
        loadCities(country);
    }

    private void loadCities(Country country) {
        JSONObject object = new JSONObject();
        try {
            object.put("country", country.getCountryname());
            ApiClient.getRetrofit().create(ApiService.class).getCities(ApiClient.toJsonBody(object))
                    .enqueue(new ErrorCodeCallback<CitiesResponse>(this) {
                        @Override
                        public void onSuccess(CitiesResponse data) {
                            // The list is replaced rather than appended to.
                            cities.clear();
                            cities.addAll(data.getCities());
                        }

                        @Override
                        public void onError(String message, int errorCode) {
                            AppUtils.showToast(message, RegisterActivity.this);
                        }
                    });
        } catch (JSONException e) {
            ErrorLogger.log(RegisterActivity.class.getSimpleName(), e);
        }
    }

    private void showCityDialog() {
        // Names are built in list order, so the dialog's index maps straight back into cities; an
        // empty list gives a dialog with no items.
        String[] names = new String[cities.size()];
        for (int i = 0; i < cities.size(); i++) {
            names[i] = cities.get(i).getCityname();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.screens_select_city)
                .setItems(names, (dialog, which) -> {
                    selectedCity = cities.get(which);
                    cityText.setText(selectedCity.getCityname());
                })
                .show();
    }

    /**
     * The first country is selected when the list arrives; the code opens the country picker.
     */
    private final Subscriber<CountryListPresenter.CountryListState> countryListener = new Subscriber<CountryListPresenter.CountryListState>() {
        @Override
        public void onStateChanged(CountryListPresenter.CountryListState state, String byAction) {
            // An empty list is ignored, and any current selection and picker listener stay as they
            // were.
            if (state.getCountries().isEmpty()) {
                return;
            }
            // Only the first non-empty state picks a default; later states keep the user's choice.
            if (selectedCountry == null) {
                selectCountry(state.getCountries().get(0));
            }
            // The listener is rebuilt with each state, so the picker shows a copy of the latest
            // list.
            phoneInput.setCountryCodeOnClickListener(view ->
                    new ItemPickerDialog(RegisterActivity.this, new ArrayList<>(state.getCountries())) {
                        @Override
                        public void onCountrySelected(int i, ArrayList<Country> countries) {
                            selectCountry(countries.get(i));
                            dismiss();
                        }
                    }.show());
        }

        @Override
        public void onError(String message) {
            AppUtils.showToast(message, RegisterActivity.this);
        }
    };
}
