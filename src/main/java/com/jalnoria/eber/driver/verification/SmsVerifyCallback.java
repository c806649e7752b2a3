/*
 * Handles the requester's SMS outcome. After a send it listens for the retrieved message and
 * starts the OTP dialog's resend countdown. Warnings keep the session alive, while errors and
 * success call stop() before reporting upward.
 */
package com.jalnoria.eber.driver.verification;

import com.google.android.gms.auth.api.phone.SmsRetriever;

import com.jalnoria.eber.driver.models.responsemodels.VerificationSendResponse;
import com.jalnoria.eber.driver.verification.request.VerificationListener;

class SmsVerifyCallback implements VerificationListener {
    final SmsPermissionListener permissionListener;

    SmsVerifyCallback(SmsPermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    @Override
    public void onCodeSent(VerificationSendResponse response) {
        permissionListener.verifier.registerSmsReceiver();

        // The retriever starts after the receiver is registered, so its broadcast has a listener.
        SmsRetriever.getClient(permissionListener.verifier.activity).startSmsRetriever();

        // The countdown uses the response's resend interval, which is the remaining time when a
        // cached send is reused.
        permissionListener.verifier.resendDialog.startTimer(new ResendTimerCallback(this), response.getResendInterval());
    }

    @Override
    public void onWarning(String error) {
        // A warning, such as a wrong code, restarts the retriever so a later SMS can still be
        // caught, and shows the message inside the OTP dialog.
        SmsRetriever.getClient(permissionListener.verifier.activity).startSmsRetriever();
        permissionListener.verifier.resendDialog.showError(error);
    }

    @Override
    public void onError(String error) {
        permissionListener.verifier.stop();

        permissionListener.callback.onError(error);
    }

    @Override
    public void onVerified(String prefix, String number, String action, String method, String code) {
        permissionListener.verifier.stop();

        permissionListener.callback.onVerifiedWithParams(prefix, number, action, method, code);
    }
}
