/*
 * Connects the OTP dialog to an SMS session: a resend starts a new SMS request, a typed code goes
 * to the server check, and cancel tears everything down.
 */
package com.jalnoria.eber.driver.verification;

import com.jalnoria.eber.driver.components.c.OtpDialog;

class ResendTimerCallback implements OtpDialog.OtpListener {
    final SmsVerifyCallback smsCallback;

    ResendTimerCallback(SmsVerifyCallback smsCallback) {
        this.smsCallback = smsCallback;
    }

    @Override
    public void onResend() {
        // The send is remembered before the new request; the next start reuses it only while its
        // resend and interception windows are still open, otherwise a new SMS is sent.
        smsCallback.permissionListener.verifier.verificationRequester.rememberSend();
        smsCallback.permissionListener.verifier.resendDialog.dismiss();
        smsCallback.permissionListener.verifier.requestSms(smsCallback.permissionListener.prefix, smsCallback.permissionListener.phoneNumber, smsCallback.permissionListener.action, smsCallback.permissionListener.callback);
    }

    @Override
    public void onCodeEntered(String code) {
        smsCallback.permissionListener.verifier.verificationRequester.checkCode(code);
    }

    @Override
    public void onCancel() {
        smsCallback.permissionListener.verifier.stop();
        // stop() comes before onCancelled so the caller sees no dialogs or receivers left over.
        smsCallback.permissionListener.callback.onCancelled();
    }
}
