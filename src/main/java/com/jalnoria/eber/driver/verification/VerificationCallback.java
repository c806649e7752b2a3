/*
 * Final outcomes reported to PhoneVerifier's caller: cancelled, verified or failed.
 */
package com.jalnoria.eber.driver.verification;

public interface VerificationCallback {
    void onCancelled();

    void onVerifiedWithParams(String prefix, String number, String action, String method, String code);

    void onError(String error);
}
