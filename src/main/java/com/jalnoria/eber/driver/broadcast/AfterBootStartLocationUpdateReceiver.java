/*
 * Restarts QueenCarUpdateService when the BOOT_COMPLETED broadcast arrives, but only if
 * PreferenceHelper holds a non-empty session token. Any other action, or an empty token, does
 * nothing.
 */
package com.jalnoria.eber.driver.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.jalnoria.eber.driver.QueenCarUpdateService;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;

public class AfterBootStartLocationUpdateReceiver extends BroadcastReceiver {
    public PreferenceHelper session;

    @Override
    public void onReceive(Context context, Intent intent) {
        session = PreferenceHelper.getInstance(context);
        if (!TextUtils.isEmpty(session.getSessionToken())) {
            if ("android.intent.action.BOOT_COMPLETED"
                    .equals(intent.getAction())) {
                Intent restartIntent = new Intent(
                        context,
                        QueenCarUpdateService.class);

                // Android 8.0 and later limit background service starts, so there the service is
                // started as a foreground service and must call startForeground promptly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(restartIntent);
                } else {
                    context.startService(restartIntent);
                }
            }
        }
    }
}
