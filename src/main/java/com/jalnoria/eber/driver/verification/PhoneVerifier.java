/*
 * Coordinates phone-number verification for an activity. Depending on the two constructor flags, a
 * request goes to flash call, to SMS, or straight to success. Each route first asks for
 * permissions through its PermissionHelper, and that helper's listener starts the shared
 * VerificationRequester. The verifier owns the calling dialog, the OTP dialog and at most one
 * registered receiver, which the listeners and callbacks reach through package-private fields.
 * stop() is the common teardown, and the host activity must forward both result methods so the
 * helpers see permission outcomes.
 */
package com.jalnoria.eber.driver.verification;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalnoria.eber.driver.components.c.ConfirmDialog;
import com.jalnoria.eber.driver.components.c.OtpDialog;
import com.jalnoria.eber.driver.helpers.HelperFactory;
import com.jalnoria.eber.driver.helpers.PermissionHelper;
import com.jalnoria.eber.driver.helpers.PhoneNumberHelper;
import com.jalnoria.eber.driver.verification.request.CallStateReceiver;
import com.jalnoria.eber.driver.verification.request.SmsReceiver;
import com.jalnoria.eber.driver.verification.request.VerificationRequester;
import com.queencar.driver.R;

import java.util.List;

public class PhoneVerifier {
    final Activity activity;
    final VerificationRequester verificationRequester = new VerificationRequester();
    final ConfirmDialog callingDialog;
    final OtpDialog resendDialog;
    final String prefix;
    final String deviceNumber;
    final boolean useSmsFallback;
    /**
     * Separate helpers with separate request codes, so the result methods below can tell the two
     * prompts apart.
     */
    private final PermissionHelper flashCallPermissions;
    private final PermissionHelper smsPermissions;
    private final boolean useFlashCall;
    private CallStateReceiver callStateReceiver;
    private SmsReceiver smsReceiver;

    public PhoneVerifier(Activity activity, int flashCallRequestCode, int smsRequestCode, boolean useFlashcall, boolean useSmsFallback) {
        this.activity = activity;

        this.useFlashCall = useFlashcall;
        this.useSmsFallback = useSmsFallback;

        flashCallPermissions = HelperFactory.createFlashCallHelper(activity, flashCallRequestCode, useSmsFallback);
        smsPermissions = HelperFactory.createSmsHelper(activity, smsRequestCode);


        callingDialog = new ConfirmDialog(activity, String.format("%s", activity.getString(R.string.calling)),
                activity.getString(R.string.calling_descr),

                activity.getString(R.string.try_sms_verification), activity.getString(R.string.text_cancel));

        resendDialog = new OtpDialog(activity);

        PhoneNumberHelper numberHelper = new PhoneNumberHelper(activity);

        List<String> numbers = numberHelper.getPhoneNumbers();

        // The first number the helper reports is sent with every request as the device number; if
        // none is found, an empty string is sent.
        deviceNumber = numbers.isEmpty() ? "" : numbers.get(0);
        prefix = "";
    }

    private void resetDialogs() {
        callingDialog.dismiss();
        resendDialog.dismiss();
        callingDialog.setNegativeListener(null);
        callingDialog.setPositiveListener(null);
    }

    private void requestFlashCall(String prefix, String number, String action, VerificationCallback callback) {
        // stop() runs first, so the previous session's dialogs, receivers and requester state are
        // cleared before the new permission prompt.
        stop();

        flashCallPermissions.request(new FlashCallPermissionListener(this, prefix, number, action, callback));
    }

    private void unregisterReceivers() {
        // Failures from unregisterReceiver are swallowed, so teardown never throws to its caller.
        try {
            if (callStateReceiver != null) {
                activity.unregisterReceiver(callStateReceiver);
                callStateReceiver = null;
            }

            if (smsReceiver != null) {
                activity.unregisterReceiver(smsReceiver);
                smsReceiver = null;
            }
        } catch (Exception ignored) {
        }
    }

    final void requestSms(String prefix, String number, String action, VerificationCallback callback) {
        stop();

        smsPermissions.request(new SmsPermissionListener(this, prefix, number, action, callback));
    }


    final void registerCallStateReceiver() {
        try {
            // Only one receiver is kept at a time: any earlier call-state or SMS receiver is
            // unregistered before the new one is registered.
            unregisterReceivers();

            callStateReceiver = new CallStateReceiver(verificationRequester);

            activity.registerReceiver(callStateReceiver, new IntentFilter("android.intent.action.PHONE_STATE"));
        } catch (Exception ignored) {
        }
    }

    final void registerSmsReceiver() {
        try {
            unregisterReceivers();

            smsReceiver = new SmsReceiver(verificationRequester);

            // The broadcast is the Play services SMS Retriever result, which SmsVerifyCallback
            // enables by calling startSmsRetriever right after registering this receiver.
            activity.registerReceiver(smsReceiver, new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED"));

        } catch (Exception ignored) {
        }
    }

    public void stop() {
        resetDialogs();
        unregisterReceivers();
        // rememberSend keeps the current SMS send for a later reuse and then resets the requester,
        // which also cancels any send still in flight.
        verificationRequester.rememberSend();
    }

    public void requestVerification(String prefix, String number, String action, VerificationCallback callback) {
        // A null or empty prefix or number is rejected before any permission prompt or network
        // call.
        if (prefix == null || number == null || prefix.isEmpty() || number.isEmpty()) {
            callback.onError("invalid phone number");

            return;
        }

        if (useFlashCall) {
            requestFlashCall(prefix, number, action, callback);

            return;
        }

        if (useSmsFallback) {
            requestSms(prefix, number, action, callback);

            return;
        }

        // With flash call and SMS both disabled, the number is reported as verified at once, with
        // empty method and code.
        callback.onVerifiedWithParams(prefix, number, action, "", "");
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The flash-call helper is asked first; the SMS helper only sees a result the flash-call
        // helper did not claim.
        return (
                flashCallPermissions.onActivityResult(requestCode, resultCode, data)
        ) || smsPermissions.onActivityResult(requestCode, resultCode, data);
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return (
                flashCallPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults)
        ) || smsPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
