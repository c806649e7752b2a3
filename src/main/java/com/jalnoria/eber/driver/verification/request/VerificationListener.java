/*
 * Events from VerificationRequester for one session: code sent, verified, fatal error, or a
 * warning that leaves the session running.
 */
package com.jalnoria.eber.driver.verification.request;

import com.jalnoria.eber.driver.models.responsemodels.VerificationSendResponse;

public interface VerificationListener {
    void onCodeSent(VerificationSendResponse response);

    void onVerified(String prefix, String number, String action, String method, String code);

    void onError(String error);

    void onWarning(String error);
}
