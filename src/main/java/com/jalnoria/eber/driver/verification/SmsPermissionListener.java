/*
 * Carries one SMS request through the SMS permission prompt. A denial ends the session with an
 * error. A grant shows the OTP dialog as sent and starts an "sms" send, reporting to
 * SmsVerifyCallback.
 */
package com.jalnoria.eber.driver.verification;

import com.jalnoria.eber.driver.helpers.PermissionHelper;
import com.jalnoria.eber.driver.ui.adapter.PermissionAdapter;
import com.queencar.driver.R;

class SmsPermissionListener implements PermissionHelper.PermissionCallback {
    final PhoneVerifier verifier;
    final String prefix;
    final String phoneNumber;
    final String action;
    final VerificationCallback callback;

    SmsPermissionListener(PhoneVerifier verifier, String prefix, String phoneNumber, String action, VerificationCallback callback) {
        this.verifier = verifier;
        this.prefix = prefix;
        this.phoneNumber = phoneNumber;
        this.action = action;
        this.callback = callback;
    }

    @Override
    public void onPermissionDenied(PermissionAdapter permissionAdapter) {
        // Unlike the flash-call listener there is no further fallback, so a denial always stops
        // the session and reports an error.
        verifier.stop();

        callback.onError(verifier.activity.getString(R.string.call_permission_is_not_granted));
    }

    @Override
    public void onPermissionGranted(PermissionAdapter permissionAdapter) {
        // The dialog is shown before the send starts; the countdown begins later in
        // SmsVerifyCallback.onCodeSent.
        verifier.resendDialog.showSent(prefix + phoneNumber);
        verifier.verificationRequester.start(prefix, phoneNumber, action, "sms", verifier.prefix, verifier.deviceNumber, new SmsVerifyCallback(this));
    }
}
