/*
 * Each intent the service builds or receives carries the same two extras, the Twilio invite and a
 * notification id. This lets an invite travel from the incoming intent into the notification, out
 * through an action button, and back into onStartCommand. Whether an invite rings in a foreground
 * notification or opens CallActivity at once depends on whether any activity of the process is
 * started and on the Android version. One RingtonePlayer lives for the service's lifetime: it is
 * created in onCreate and released in onDestroy, and each accept, reject or cancel stops it along
 * with the foreground notification.
 */
package com.jalnoria.eber.driver.ui.Call;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.queencar.driver.R;
import com.twilio.voice.CallInvite;

/**
 * Turns incoming-invite intents into a notification (ringing until it is answered, rejected or
 * cancelled) or a CallActivity launch. It also handles accept and reject from the notification
 * actions. Start-only, with no binding.
 */
public class IncomingCallNotificationService extends Service {
    private RingtonePlayer ringtonePlayer;

    /**
     * Oreo-and-later path: builds a call-category notification with a full-screen intent and
     * Decline and Answer actions that send the invite back to this service.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private Notification buildCallNotification(String subject, PendingIntent pendingIntent, Bundle intentExtras, CallInvite invite, int notificationId, String channelId) {

        Intent rejectIntent = new Intent(getApplicationContext(), IncomingCallNotificationService.class);
        rejectIntent.setAction("ACTION_REJECT");
        rejectIntent.putExtra("INCOMING_CALL_INVITE", invite);
        rejectIntent.putExtra("INCOMING_CALL_NOTIFICATION_ID", notificationId);
        // The notification id is the request code, so each call's actions keep their own extras.
        // The reject and accept intents differ in action, so they get separate PendingIntents.
        PendingIntent piRejectCall = PendingIntent.getService(getApplicationContext(), notificationId, rejectIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent acceptIntent = new Intent(getApplicationContext(), IncomingCallNotificationService.class);
        acceptIntent.setAction("ACTION_ACCEPT");
        acceptIntent.putExtra("INCOMING_CALL_INVITE", invite);
        acceptIntent.putExtra("INCOMING_CALL_NOTIFICATION_ID", notificationId);
        PendingIntent piAnswerCall = PendingIntent.getService(getApplicationContext(), notificationId, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The full-screen intent lets the system open CallActivity directly for the incoming call
        // instead of only showing the notification.
        return new Notification.Builder(getApplicationContext(), channelId)
                .setSmallIcon(2131230826)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(subject)
                .setCategory(Notification.CATEGORY_CALL)
                .setFullScreenIntent(pendingIntent, true)
                .setExtras(intentExtras)
                .setAutoCancel(true)
                .addAction(android.R.drawable.ic_menu_delete, getString(R.string.decline), piRejectCall)
                .addAction(android.R.drawable.ic_menu_call, getString(R.string.answer), piAnswerCall)
                .setFullScreenIntent(pendingIntent, true)
                .build();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private String createChannel(int importance) {
        String channelId = "notification-channel-high-importance";
        NotificationChannel callInviteChannel = new NotificationChannel("notification-channel-high-importance",
                "Primary Voice Channel", NotificationManager.IMPORTANCE_HIGH);
        if (importance == 2) {
            callInviteChannel = new NotificationChannel("notification-channel-low-importance",
                    "Primary Voice Channel", NotificationManager.IMPORTANCE_LOW);
            channelId = "notification-channel-low-importance";
        }

        callInviteChannel.setLightColor(Color.GREEN);
        // Private visibility hides the notification's content on a secure lock screen.
        callInviteChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(callInviteChannel);
        return channelId;
    }

    private void stopForegroundNotification() {
        ringtonePlayer.stop();
        // Passing true also removes the notification that startForeground posted.
        stopForeground(true);
    }

    private void broadcastIntent(Intent intent) {
        // Every handled action removes the foreground notification and stops its ringtone first.
        stopForegroundNotification();
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void rejectCall(CallInvite callInvite) {
        stopForegroundNotification();
        // Rejection goes to Twilio with the application context, and no activity is opened.
        callInvite.reject(getApplicationContext());
    }

    private void acceptCall(CallInvite callInvite, int notificationId) {
        stopForegroundNotification();
        Intent acceptIntent = new Intent(this, CallActivity.class);
        // SINGLE_TOP lets a CallActivity already on top take the accept through onNewIntent
        // instead of stacking a second copy. NEW_TASK is required to start an activity from a
        // service context.
        acceptIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        acceptIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        acceptIntent.putExtra("INCOMING_CALL_INVITE", callInvite);
        acceptIntent.putExtra("INCOMING_CALL_NOTIFICATION_ID", notificationId);
        acceptIntent.setAction("ACTION_ACCEPT");
        startActivity(acceptIntent);
    }

    /**
     * Builds the notification shown while no activity of the app is started. Tapping it, or its
     * full-screen launch, opens CallActivity with the ACTION_INCOMING_CALL_NOTIFICATION action and
     * the invite.
     */
    private Notification buildIncomingNotification(CallInvite callInvite, int notificationId) {

        Intent intent = new Intent(this, CallActivity.class);
        intent.setAction("ACTION_INCOMING_CALL_NOTIFICATION");
        intent.putExtra("INCOMING_CALL_NOTIFICATION_ID", notificationId);
        intent.putExtra("INCOMING_CALL_INVITE", callInvite);
        // CLEAR_TOP closes any activities above an existing CallActivity, so it comes back to the
        // top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // As with the action buttons, the notification id is the request code, so invites with
        // different ids do not overwrite each other's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bundle extras = new Bundle();
        // The call SID travels in the notification's extras.
        extras.putString("CALL_SID", callInvite.getCallSid());

        String callerName = new CallInviteParser().getDisplayName(callInvite);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return buildCallNotification(callerName, pendingIntent, extras, callInvite, notificationId, createChannel(NotificationManager.IMPORTANCE_HIGH));
        } else {
            // Before Oreo there is no channel and no action buttons here; the notification only
            // opens CallActivity when tapped.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this);
            notificationBuilder
                    .setSmallIcon(2131230826)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(callerName)
                    .setAutoCancel(true)
                    .setExtras(extras)
                    .setContentIntent(pendingIntent)
                    .setGroup("test_app_notification")
                    .setColor(Color.rgb(214, 10, 37));
            return notificationBuilder.build();
        }
    }

    private boolean isAppInForeground() {
        // The process lifecycle reaches STARTED with its first started activity, so this is true
        // while any activity of the app is started.
        return ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    /**
     * Worked cases: with the app in front, on any version, only CallActivity launches. In the
     * background on API 28, only the ringing notification appears. In the background on API 26 it
     * both rings and launches CallActivity, because the version check is strictly greater than O.
     */
    private void showIncomingCall(CallInvite callInvite, int notificationId) {
        if (!isAppInForeground()) {
            Notification notification = buildIncomingNotification(callInvite, notificationId);
            // The foreground notification keeps the service running while it rings, using the same
            // id as the PendingIntents.
            startForeground(notificationId, notification);
            ringtonePlayer.playIncoming();
            // Above Oreo the foreground notification is relied on instead of launching CallActivity
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                return;
            }
        }
        launchCallActivity(callInvite, notificationId);
    }

    private void launchCallActivity(CallInvite callInvite, int notificationId) {
        Intent dialIntent = new Intent(this, CallActivity.class);
        // Direct launch carrying the invite and id, with the same single-top and new-task flags as
        // acceptCall.
        dialIntent.setAction("ACTION_INCOMING_CALL");
        dialIntent.putExtra("INCOMING_CALL_NOTIFICATION_ID", notificationId);
        dialIntent.putExtra("INCOMING_CALL_INVITE", callInvite);
        dialIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialIntent);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        ringtonePlayer = new RingtonePlayer(this);
    }

    @Override
    public void onDestroy() {
        ringtonePlayer.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        CallInvite callInvite = intent.getParcelableExtra("INCOMING_CALL_INVITE");
        // A missing id defaults to 0, and a missing invite extra gives null.
        int notificationId = intent.getIntExtra("INCOMING_CALL_NOTIFICATION_ID", 0);
        switch (action) {
            case "ACTION_INCOMING_CALL":
                showIncomingCall(callInvite, notificationId);
                break;
            case "ACTION_ACCEPT":
                acceptCall(callInvite, notificationId);
                break;
            case "ACTION_REJECT":
                rejectCall(callInvite);
                break;
            // A cancel is passed on unchanged as a local broadcast, so only receivers in this
            // process get it.
            case "ACTION_CANCEL_CALL":
                broadcastIntent(intent);
        }
        // Not sticky, so after the system kills the service it is not restarted with an empty
        // intent.
        return Service.START_NOT_STICKY;
    }
}
