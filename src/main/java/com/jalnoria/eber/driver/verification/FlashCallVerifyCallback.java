/*
 * Reacts to the requester's flash-call outcome. A successful send starts listening for the
 * incoming call and wires the calling dialog's buttons. Errors either switch to SMS when fallback
 * is on or call stop() and report upward. Verification also calls stop() before handing the
 * parameters to the caller's VerificationCallback.
 */
package com.jalnoria.eber.driver.verification;

import android.os.Handler;
import android.widget.Toast;

import com.jalnoria.eber.driver.components.c.ConfirmDialog;
import com.jalnoria.eber.driver.models.responsemodels.VerificationSendResponse;
import com.jalnoria.eber.driver.verification.request.VerificationListener;

class FlashCallVerifyCallback implements VerificationListener {
    final FlashCallPermissionListener permissionListener;

    FlashCallVerifyCallback(FlashCallPermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    @Override
    public void onCodeSent(VerificationSendResponse response) {
        // This replaces any earlier call-state or SMS receiver, because registerCallStateReceiver
        // unregisters both first.
        permissionListener.verifier.registerCallStateReceiver();

        ConfirmDialog dialog = permissionListener.verifier.callingDialog;

        String prefix = permissionListener.prefix, phoneNumber = permissionListener.phoneNumber, action = permissionListener.action;

        VerificationCallback callback = permissionListener.callback;

        // The positive button means "try SMS": with fallback on it passes the same request to
        // requestSms, otherwise it ends the session as a cancellation.
        dialog.setPositiveListener(() -> {
            if (permissionListener.verifier.useSmsFallback) {
                permissionListener.verifier.requestSms(prefix, phoneNumber, action, callback);

                return;
            }

            permissionListener.verifier.stop();

            callback.onCancelled();
        });

        dialog.setNegativeListener(() -> {
            permissionListener.verifier.stop();

            callback.onCancelled();
        });
    }

    @Override
    public void onWarning(String error) {
        // Warnings, such as a rejected code check, leave the session and dialog running and only
        // show a toast.
        Toast.makeText(permissionListener.verifier.activity, error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(String error) {
        if (permissionListener.verifier.useSmsFallback) {
            Toast.makeText(permissionListener.verifier.activity, error, Toast.LENGTH_LONG).show();

            Handler handler = new Handler();

            String prefix = permissionListener.prefix, phoneNumber = permissionListener.phoneNumber, action = permissionListener.action;

            VerificationCallback callback = permissionListener.callback;

            // requestSms runs 200 ms later instead of inside this callback. The requester calls
            // reset() right after onError returns, so an SMS session started synchronously here
            // could be wiped by that reset.
            handler.postDelayed(() -> permissionListener.verifier.requestSms(prefix, phoneNumber, action, callback), 200);

            return;
        }

        permissionListener.verifier.stop();

        permissionListener.callback.onError(error);
    }

    @Override
    public void onVerified(String prefix, String number, String action, String method, String code) {
        permissionListener.verifier.stop();


        permissionListener.callback.onVerifiedWithParams(prefix, number, action, method, code);
    }
}
