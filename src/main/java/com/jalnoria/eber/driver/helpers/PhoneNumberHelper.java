package com.jalnoria.eber.driver.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone numbers of the device's SIM cards. The list is empty when the app may not read
 * the phone state or when the cards do not carry their numbers.
 */
public class PhoneNumberHelper {

    private final Activity activity;

    public PhoneNumberHelper(Activity activity) {
        this.activity = activity;
    }

    public List<String> getPhoneNumbers() {
        List<String> numbers = new ArrayList<>();
        // Reading subscriptions without READ_PHONE_STATE throws, so the empty list is returned
        // first.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return numbers;
        }
        SubscriptionManager subscriptionManager = activity.getSystemService(SubscriptionManager.class);
        List<SubscriptionInfo> subscriptions = subscriptionManager.getActiveSubscriptionInfoList();
        // Null when no subscription is active.
        if (subscriptions != null) {
            for (SubscriptionInfo subscription : subscriptions) {
                // Cards that do not carry their number give an empty string and are left out.
                if (!TextUtils.isEmpty(subscription.getNumber())) {
                    numbers.add(subscription.getNumber());
                }
            }
        }
        return numbers;
    }
}
