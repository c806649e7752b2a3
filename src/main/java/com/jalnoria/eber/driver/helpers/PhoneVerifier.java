package com.jalnoria.eber.driver.helpers;

import android.app.Activity;

import com.jalnoria.eber.driver.models.responsemodels.VerificationResponse;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the server whether a phone number is free, before a driver changes to it. This is not the
 * ownership check of verification.PhoneVerifier, which sends a code to the number.
 */
public class PhoneVerifier {

    private final Activity activity;

    public PhoneVerifier(Activity activity) {
        this.activity = activity;
    }

    /**
     * A number the server accepts is free; one it refuses is already used by another driver. A
     * reply that is not a 2xx with a body is a failure without a throwable.
     */
    public void checkPhoneNumber(final String countryCode, final String phone,
                                 final PhoneVerifierCallback callback) {
        JSONObject jsonObject = new JSONObject();
        // A failed build is reported before the progress dialog shows, so there is nothing to
        // hide.
        try {
            jsonObject.put("country_phone_code", countryCode);
            jsonObject.put("phone", phone);
        } catch (JSONException e) {
            callback.onFailure(countryCode, phone, e);
            return;
        }
        // Hidden again on every path of the reply, success or failure.
        AppUtils.showProgressDialog(activity);
        ApiClient.getRetrofit().create(ApiService.class)
                .checkProviderRegistered(ApiClient.toJsonBody(jsonObject))
                .enqueue(new Callback<VerificationResponse>() {
                    @Override
                    public void onResponse(Call<VerificationResponse> call,
                                           Response<VerificationResponse> response) {
                        AppUtils.hideProgressDialog();
                        VerificationResponse verificationResponse = response.body();
                        // An error status or empty body is not taken as a refused number; callers
                        // see it as a failure with a null throwable.
                        if (!response.isSuccessful() || verificationResponse == null) {
                            callback.onFailure(countryCode, phone, null);
                        } else if (verificationResponse.isSuccess()) {
                            callback.onPhoneAccepted(countryCode, phone);
                        } else {
                            callback.onPhoneRejected(countryCode, phone);
                        }
                    }

                    @Override
                    public void onFailure(Call<VerificationResponse> call, Throwable t) {
                        AppUtils.hideProgressDialog();
                        callback.onFailure(countryCode, phone, t);
                    }
                });
    }

    /**
     * Whatever the parameter names, every method receives the country code and phone passed to
     * checkPhoneNumber, unchanged.
     */
    public interface PhoneVerifierCallback {
        void onPhoneAccepted(String dialCode, String phone);

        void onPhoneRejected(String countryCode, String phone);

        void onFailure(String dialCode, String number, Throwable throwable);
    }
}
