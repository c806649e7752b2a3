/*
 * Registers this device for incoming Twilio Voice calls in three asynchronous steps. It fetches an
 * access token from the app's API for the given id, then gets the Firebase instance id token, then
 * calls Voice.register with both, acting as its own registration listener. The chain starts in the
 * constructor. A failing stage reports to the callback's onFailure with a message, and onSuccess
 * is reported only once Twilio confirms the registration.
 */
package com.jalnoria.eber.driver.ui.Call;

import com.jalnoria.eber.driver.models.datamodels.TwilioAccessTokenResponse;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.twilio.voice.RegistrationException;
import com.twilio.voice.RegistrationListener;
import com.twilio.voice.Voice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallRegistrar implements RegistrationListener {

    private final String userId;
    private final RegistrationCallback callback;
    /**
     * Static, so every instance's getAccessToken returns the latest token fetched by any instance;
     * it stays null until the first successful fetch.
     */
    private static String accessToken;

    public interface RegistrationCallback {
        void onSuccess();

        void onFailure(String message);
    }

    public CallRegistrar(String userId, RegistrationCallback callback) {
        this.userId = userId;
        this.callback = callback;
        requestAccessToken();
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Public, so it can be called again to repeat the whole chain. A non-2xx response or an empty
     * body counts as a failure, just like a network error.
     */
    public void requestAccessToken() {
        ApiClient.getRetrofit().create(ApiService.class)
                .getTwilioAccessToken(userId).enqueue(new Callback<TwilioAccessTokenResponse>() {

            @Override
            public void onResponse(Call<TwilioAccessTokenResponse> call, Response<TwilioAccessTokenResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    accessToken = response.body().getToken();
                    registerWithFcm(accessToken);
                } else {
                    callback.onFailure("Error retrieving access token");
                }
            }

            @Override
            public void onFailure(Call<TwilioAccessTokenResponse> call, Throwable t) {
                callback.onFailure("Error retrieving access token: " + t.getMessage());
            }
        });
    }

    private void registerWithFcm( final String accessToken) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete( Task<InstanceIdResult> task) {
                // The success check comes first, so getResult is read only from a successful task.
                if (!task.isSuccessful() || task.getResult() == null) {
                    if (task.getException() != null) {
                        callback.onFailure(task.getException().getMessage());
                    } else {
                        callback.onFailure("Firebase token is empty");
                    }
                    return;
                }
                String fcmToken = task.getResult().getToken();
                // The token captured from the API response is paired with the Firebase token; the
                // outcome arrives in onRegistered or onError below.
                Voice.register(accessToken, Voice.RegistrationChannel.FCM, fcmToken, CallRegistrar.this);
            }
        });
    }

    @Override
    public void onRegistered(String accessToken, String fcmToken) {
        callback.onSuccess();
    }

    @Override
    public void onError(RegistrationException error, String accessToken, String fcmToken) {
        callback.onFailure(error.getLocalizedMessage());
    }
}
