/*
 * Pulls the one-time code out of a retrieved SMS and hands it to the requester. onReceive admits
 * only the retriever's action. handleSms drops the message unless the requester is active and the
 * retriever reports success with a text, and findCode then picks the code. The requester is shared
 * state: it is read for its active flag and template, then told the code.
 */
package com.jalnoria.eber.driver.verification.request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the verification SMS that the SMS Retriever hands over and checks the code it carries.
 * The code stands where the template sent with the request has its placeholder in braces; without
 * a usable template it is the first group of digits.
 */
public class SmsReceiver extends BroadcastReceiver {
    /**
     * Source of the active flag and the SMS template, and the receiver of each code found.
     */
    private final VerificationRequester requester;

    public SmsReceiver(VerificationRequester verifyRequester) {
        requester = verifyRequester;
    }

    private void handleSms(Intent intent) {
        if (!requester.isActive()) {
            return;
        }

        Bundle extras = intent.getExtras();

        if (extras == null) {
            return;
        }

        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

        // A missing status or any code other than SUCCESS, such as a timeout, ends here without a
        // check.
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS) {
            return;
        }

        String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);

        if (message == null) {
            return;
        }

        // With no SMS on the requester the template is null, so findCode falls back to digits.
        String code = findCode(message, requester.getSms() == null ? null : requester.getSms().getTemplate());

        if (code != null) {
            requester.checkCode(code);
        }
    }

    static String findCode(String message, String template) {
        // Example: template "Your code is {code}." has its brace run at "{code}", so the regex is
        // the quoted "Your code is", then spaces, then a word, and "Your code is 4821." yields
        // "4821". A template starting with its placeholder leaves an empty prefix, which takes the
        // message's first run of word characters.
        if (template != null) {
            Matcher placeholder = Pattern.compile("\\{+[^{}]*\\}+").matcher(template);
            if (placeholder.find()) {
                String regex = Pattern.quote(template.substring(0, placeholder.start()).trim())
                        + "\\s*(\\w+)";
                Matcher matcher = Pattern.compile(regex).matcher(message);
                if (matcher.find()) {
                    return matcher.group(1);
                }
            }
        }

        // Reached with no template, no placeholder, or a prefix absent from the message: "PIN 4821
        // valid" gives "4821", and a message without digits gives null, so no check runs.
        Matcher digits = Pattern.compile("\\d+").matcher(message);
        return digits.find() ? digits.group() : null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            handleSms(intent);
        }
    }
}
