/*
 * Turns a ringing incoming call into a code check. While a session is active, the caller's number
 * from a phone-state broadcast is passed to the requester as the verification code, if it passes
 * the flash-call response's caller-ID filter.
 */
package com.jalnoria.eber.driver.verification.request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class CallStateReceiver extends BroadcastReceiver {
    private final VerificationRequester requester;

    public CallStateReceiver(VerificationRequester verifyRequester) {
        requester = verifyRequester;
    }

    private void handleCall(Context context, Intent intent) {
        // The broadcast is ignored outside an active session, without extras, state or number, or
        // in any state other than ringing.
        if (!requester.isActive()) {
            return;
        }

        if (intent.getExtras() == null) {
            return;
        }

        String state = intent.getExtras().getString("state");

        String number = intent.getExtras().getString("incoming_number");

        if (state == null) {
            return;
        }

        if (number == null || number.isEmpty()) {
            return;
        }

        if (!state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            return;
        }

        // A session with only an SMS response has no flash-call part, so calls during SMS
        // verification are never checked.
        if (requester.getFlashCall() == null) {
            return;
        }

        // A null or empty filter accepts any number; otherwise String.matches requires the whole
        // number to match the pattern.
        if ((
                requester.getFlashCall().getCliFilter() == null || requester.getFlashCall().getCliFilter().isEmpty()
        ) || number.matches(requester.getFlashCall().getCliFilter())) {
            requester.checkCode(number);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.intent.action.PHONE_STATE".equals(intent.getAction())) {
            handleCall(context, intent);
        }
    }
}
