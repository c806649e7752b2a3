/*
 * Carries one flash-call request's prefix, number, action and result callback through the
 * call-permission prompt. A denial falls back to SMS or ends with an error. A grant shows the
 * calling dialog and starts a "flashcall" send through the verifier's requester, with
 * FlashCallVerifyCallback receiving the outcome.
 */
package com.jalnoria.eber.driver.verification;

import android.os.Handler;

import com.jalnoria.eber.driver.helpers.PermissionHelper;
import com.jalnoria.eber.driver.ui.adapter.PermissionAdapter;
import com.queencar.driver.R;

class FlashCallPermissionListener implements PermissionHelper.PermissionCallback {
    final PhoneVerifier verifier;
    final String prefix;
    final String phoneNumber;
    final String action;
    final VerificationCallback callback;

    FlashCallPermissionListener(PhoneVerifier verifier, String prefix, String phoneNumber, String action, VerificationCallback callback) {
        this.verifier = verifier;
        this.prefix = prefix;
        this.phoneNumber = phoneNumber;
        this.action = action;
        this.callback = callback;
    }

    @Override
    public void onPermissionDenied(PermissionAdapter permissionAdapter) {
        // With SMS fallback on, a denied call permission is not an error; the same request is
        // retried by SMS, and requestSms calls stop() itself.
        if (verifier.useSmsFallback) {
            verifier.requestSms(prefix, phoneNumber, action, callback);

            return;
        }

        verifier.stop();

        callback.onError(verifier.activity.getString(R.string.call_permission_is_not_granted));
    }

    @Override
    public void onPermissionGranted(PermissionAdapter permissionAdapter) {
        // The grant is checked again for both the call-log and phone-state permissions, and
        // missing either one is handled exactly like a denial.
        if (!permissionAdapter.hasPermissions(verifier.activity, new String[]{"android.permission.READ_CALL_LOG", "android.permission.READ_PHONE_STATE"})) {
            onPermissionDenied(permissionAdapter);

            return;
        }

        verifier.callingDialog.setTitleText(String.format("%s %s", verifier.activity.getString(R.string.calling), prefix + phoneNumber));
        verifier.callingDialog.setPositiveButtonHidden(true);

        // The "try SMS" button stays hidden for two seconds and then reappears only when SMS
        // fallback is enabled.
        new Handler().postDelayed(() -> verifier.callingDialog.setPositiveButtonHidden(!verifier.useSmsFallback), 2000);

        // The buttons get no listeners here; FlashCallVerifyCallback installs them only once the
        // send succeeds.
        verifier.callingDialog.setNegativeListener(null);
        verifier.callingDialog.setPositiveListener(null);
        verifier.callingDialog.show();
        verifier.verificationRequester.start(prefix, phoneNumber, action, "flashcall", verifier.prefix, verifier.deviceNumber, new FlashCallVerifyCallback(this));
    }
}
