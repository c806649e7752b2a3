/*
 * Runs one verification session against the API. start() stores the session fields and sends a
 * request. SendCallback receives the result, saves the response, schedules an interception
 * time-out on the handler and tells the listener. checkCode() posts a candidate code for the
 * active session until it is verified, fails, times out or is reset. A separate last-send
 * snapshot, filled by rememberSend(), lets a new SMS start for the same number and action reuse a
 * recent response instead of sending again.
 */
package com.jalnoria.eber.driver.verification.request;

import android.os.Handler;

import com.jalnoria.eber.driver.models.responsemodels.VerificationCheckResponse;
import com.jalnoria.eber.driver.models.responsemodels.VerificationSendResponse;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerificationRequester {
    /**
     * A no-argument Handler uses the looper of the thread that builds the requester, and the
     * time-out runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * The time-out acts only if the session is still active; after reporting it clears the
     * session, so later code checks are dropped.
     */
    private final Runnable timeoutRunnable = () -> {
        if (isActive()) {
            this.callback.onError("time-out");

            reset();
        }
    };
    private VerificationListener callback = null;
    private VerificationSendResponse sendResponse = null;
    /**
     * Whole seconds since the epoch when the current response arrived, or the original send time
     * when a cached response is reused.
     */
    private int sendTime = 0;
    /**
     * Snapshot of the latest remembered SMS send; reset() leaves these fields alone, and
     * getCachedSendResponse reads them.
     */
    private VerificationSendResponse lastSendResponse = null;
    private int lastSendTime = 0;
    private String lastAction = "";
    private String lastPrefix = "";
    private String lastPhoneNumber = "";
    private SendCallback sendCallback = null;
    private String prefix = "";
    private String phoneNumber = "";
    private String action = "";
    private String method = "";

    /**
     * Clears only the current session. Marking the SendCallback cancelled makes a send reply that
     * is still in flight get ignored.
     */
    private void reset() {
        prefix = "";
        phoneNumber = "";
        action = "";
        method = "";

        sendResponse = null;

        callback = null;

        handler.removeCallbacks(timeoutRunnable);

        if (sendCallback != null) {
            sendCallback.cancelled = true;
            sendCallback = null;
        }
    }

    /**
     * Same test as isActive but without the response check, so it is also true while a send is
     * still in flight.
     */
    private boolean hasPendingRequest() {
        return this.callback != null && this.sendCallback != null && !this.action.isEmpty() && !this.method.isEmpty() && !this.prefix.isEmpty() && !this.phoneNumber.isEmpty();
    }

    public void rememberSend() {
        // Only sends with an SMS part are remembered; a flash-call-only response is dropped by the
        // reset below.
        if (this.sendResponse != null && this.sendResponse.getSms() != null) {
            this.lastSendTime = this.sendTime;
            this.lastSendResponse = this.sendResponse;
            this.lastAction = this.action;
            this.lastPrefix = this.prefix;
            this.lastPhoneNumber = this.phoneNumber;
        }

        reset();
    }

    public void checkCode(String code) {
        // Without an active session the code is not checked; a warning goes out only if a listener
        // is still set, as while a send is in flight.
        if (!isActive()) {
            if (callback != null) {
                callback.onWarning("verification did not started");
            }

            return;
        }

        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        // The server checks the full number (prefix plus digits) with the session's action and
        // method.
        Call<VerificationCheckResponse> call = service.checkVerification(this.prefix + this.phoneNumber, this.action, this.method, code);
        call.enqueue(new Callback<VerificationCheckResponse>() {
            @Override
            public void onResponse(Call<VerificationCheckResponse> call, Response<VerificationCheckResponse> response) {
                VerificationCheckResponse checkResponse = response.body();

                // The listener and session fields are read when the reply arrives, so a reply
                // after reset() finds no callback and is ignored.
                if (checkResponse != null && callback != null) {
                    if (checkResponse.isSuccess()) {
                        // The parameters are passed before reset() clears the fields they are read
                        // from.
                        callback.onVerified(prefix, phoneNumber, action, method, code);

                        reset();

                        return;
                    }

                    // A rejected code is only a warning: the session and its time-out keep
                    // running, so the user can try again.
                    String message = checkResponse.getMessage() == null ? "Unknown error" : checkResponse.getMessage();

                    callback.onWarning(message);
                }
            }

            @Override
            public void onFailure(Call<VerificationCheckResponse> call, Throwable t) {
                if (callback != null) {
                    String message = t.getLocalizedMessage() == null ? "Unknown error" : t.getLocalizedMessage();

                    callback.onWarning(message);
                }
            }
        });
    }

    public void start(String prefix, String phoneNumber, String action, String method, String appPrefix, String deviceNumber, VerificationListener callback) {
        // A session still pending is reset, which cancels its send callback without notifying its
        // listener.
        if (this.hasPendingRequest()) {
            this.reset();
        }
        // strip leading zeros from the phone number
        phoneNumber = phoneNumber.trim().replaceFirst("^0+(?!$)", "");

        // The number stored here has its leading zeros removed, but the lookahead keeps one zero
        // for an all-zero number: "0712" becomes "712" and "000" becomes "0".
        this.prefix = prefix;
        this.phoneNumber = phoneNumber;
        this.action = action;
        this.method = method;
        this.callback = callback;
        // Each start gets its own SendCallback, so reset() can cancel exactly this send.
        sendCallback = new SendCallback();

        if ("sms".equals(method)) {
            // The cache lookup compares against the prefix, number and action just stored above.
            VerificationSendResponse cachedResponse = getCachedSendResponse();

            if (cachedResponse != null && cachedResponse.getSms() != null && cachedResponse.getSms().getInterceptionTimeout() > 0) {
                sendResponse = cachedResponse;
                // The original send time is kept, so every later reuse measures its remaining
                // windows from the first real send.
                sendTime = lastSendTime;

                callback.onCodeSent(cachedResponse);

                handler.removeCallbacks(timeoutRunnable);
                // The time-out is in milliseconds: 45 remaining seconds give 45000.
                handler.postDelayed(timeoutRunnable, cachedResponse.getSms().getInterceptionTimeout() * 1000);

                return;
            }
        }

        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        // The method string from the shown callers is "flashcall" or "sms"; the app prefix and
        // device number are sent with the request.
        Call<VerificationSendResponse> call = service.sendVerification(this.prefix + this.phoneNumber, this.action, method, appPrefix, deviceNumber);

        call.enqueue(sendCallback);
    }

    public VerificationSendResponse getCachedSendResponse() {
        // Nothing is reused without a remembered SMS send that has a positive send time.
        if (lastSendResponse == null || lastSendResponse.getSms() == null || lastSendTime <= 0) {
            return null;
        }

        if (!action.equals(lastAction) || !prefix.equals(lastPrefix) || !phoneNumber.equals(lastPhoneNumber)) {
            return null;
        }

        // Example: sent at t=1000 with resend interval 60 and interception timeout 120. A retry at
        // t=1030 gives 30 s elapsed, so resendSeconds is 30 and interceptionSeconds is 90, and the
        // response is reused. At t=1060 resendSeconds is 0, so null forces a fresh send.
        int timeSinceLastSend = (int) (System.currentTimeMillis() / 1000L) - this.lastSendTime;

        int resendSeconds = lastSendResponse.getResendInterval() - timeSinceLastSend;

        int interceptionSeconds = lastSendResponse.getSms().getInterceptionTimeout() - timeSinceLastSend;

        if (interceptionSeconds <= 0 || resendSeconds <= 0) {
            return null;
        }

        return lastSendResponse.cloneWithTime(resendSeconds, interceptionSeconds);
    }

    VerificationSendResponse.FlashCall getFlashCall() {
        return sendResponse != null ? sendResponse.getFlashCall() : null;
    }

    VerificationSendResponse.Sms getSms() {
        return sendResponse != null ? sendResponse.getSms() : null;
    }

    /**
     * A session counts as active only once a response is stored, after a successful send or a
     * cached reuse, until reset.
     */
    boolean isActive() {
        return callback != null && sendCallback != null && !action.isEmpty() && !method.isEmpty() && !prefix.isEmpty() && !phoneNumber.isEmpty() && sendResponse != null;
    }

    private class SendCallback implements Callback<VerificationSendResponse> {
        boolean cancelled = false;

        @Override
        public void onResponse(Call<VerificationSendResponse> call, Response<VerificationSendResponse> response) {
            // Replies to a cancelled send, or arriving when no listener is set, are dropped.
            if (cancelled || callback == null) return;

            VerificationSendResponse sendResponse = response.body();

            if (sendResponse == null) {
                callback.onError("empty body");
            } else {
                if (sendResponse.isSuccess()) {
                    // When a response carries both parts, the flash-call timeout is used.
                    int interceptionTimeout = 0;
                    if (sendResponse.getFlashCall() != null) {
                        interceptionTimeout = sendResponse.getFlashCall().getInterceptionTimeout();
                    } else if (sendResponse.getSms() != null) {
                        interceptionTimeout = sendResponse.getSms().getInterceptionTimeout();
                    } else {
                        callback.onError("no verification method found on response");
                        reset();
                        return;
                    }

                    // A successful send without a positive interception time is reported as an
                    // error.
                    if (interceptionTimeout > 0) {
                        VerificationRequester.this.sendResponse = sendResponse;
                        sendTime = (int) (System.currentTimeMillis() / 1000L);
                        callback.onCodeSent(sendResponse);

                        handler.removeCallbacks(timeoutRunnable);
                        handler.postDelayed(timeoutRunnable, interceptionTimeout * 1000);

                        return;
                    }
                    callback.onError("empty interceptionTimeout");
                } else if (sendResponse.getErrorCode() == 40900) {
                    callback.onError("try again later");
                } else {
                    String message = sendResponse.getMessage() == null ? "Unknown error" : sendResponse.getMessage();
                    callback.onError(message);
                }
            }
            // Every path reaching here has already reported an error, so the session is cleared;
            // the success path returned above.
            reset();
        }

        @Override
        public void onFailure(Call<VerificationSendResponse> call, Throwable t) {
            // Failures after cancellation are silent and leave the newer session untouched.
            if (!cancelled && callback != null) {
                String message = t.getLocalizedMessage() == null ? "Unknown error" : t.getLocalizedMessage();

                callback.onError(message);

                reset();
            }
        }
    }
}
