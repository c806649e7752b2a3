package com.jalnoria.eber.driver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnoria.eber.driver.helpers.ErrorLogger;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.ui.Call.push.CallMessageHandler;
import com.jalnoria.eber.driver.ui.MainActivity;
import com.jalnoria.eber.driver.ui.NotificationDetailsActivity;
import com.jalnoria.eber.driver.ui.main.MainDrawerActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.queencar.driver.R;

/**
 * Receives FCM pushes for the driver app and turns them into notifications, local or system
 * broadcasts, or a forced return to the main screen.
 */
public class FcmMessagingService extends FirebaseMessagingService {


    private LocalBroadcastManager localBroadcastManager;
    private CallMessageHandler callPushHandler;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        if (remoteMessage != null) {
            ErrorLogger.log(FcmMessagingService.class.getSimpleName(), "From:" + remoteMessage.getFrom());
            ErrorLogger.log(FcmMessagingService.class.getSimpleName(),
                    "Data:" + remoteMessage.getData());


            // The call handler gets first refusal, and a handled message stops here before any
            // preference is touched. The handler is built in onCreate, so this must not run before
            // it.
            if (callPushHandler.handleMessage(remoteMessage)) {
                return;
            }

            String message = remoteMessage.getData().get("message");
            String messageId = remoteMessage.getData().get("messageId");

            // Both preference updates run for every message not taken by the call handler,
            // whichever branch follows.
            PreferenceHelper.getInstance(this).markMessageReceived();

            PreferenceHelper.getInstance(this).resetNotificationCount();
            // A message with an id and a notification payload is treated as a chat-style message.
            // Anything else falls back to the numeric "message" code, and an empty or missing code
            // is dropped silently.
            if (messageId == null || messageId.isEmpty() || remoteMessage.getNotification() == null) {
                if (message != null && !message.isEmpty()) {
                    handleNotificationCode(message);
                    ErrorLogger.log("onMessageReceived", message);
                }
            } else {
                String body = remoteMessage.getNotification().getBody();
                String title = remoteMessage.getNotification().getTitle();
                // An empty title is replaced by the app name downstream.
                showMessageNotification(title != null ? title : "", body != null ? body : "", messageId);
            }
        }
    }

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);

        ErrorLogger.log(FcmMessagingService.class.getSimpleName(),
                "FCM Token Refresh = " + refreshedToken);
        PreferenceHelper.getInstance(this).setFcmToken(refreshedToken);

        Intent intent = new Intent("ACTION_FCM_TOKEN");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // getAppComponent is only set at the end of MyApplication.onCreate, so this relies on the
        // application having finished creating first.
        MyApplication.getAppComponent().getPushManager().loadStoredTopics();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        callPushHandler = new CallMessageHandler(this);
    }

    /**
     * Each case looks up the string resource "push_message_<code>", for example
     * "push_message_207". The code must have a matching resource or getPushMessage throws.
     */
    private void handleNotificationCode(String notificationType) {


        switch (notificationType) {
            case "207":
                showDrawerNotification(getPushMessage(notificationType));
                sendBroadcastAction("eber.provider.PROVIDER_APPROVED");
                break;
            case "208":
                showDrawerNotification(getPushMessage(notificationType));
                sendBroadcastAction("eber.provider.PROVIDER_DECLINE");
                break;
            case "205":
                showDrawerNotification(getPushMessage(notificationType));
                sendLocalBroadcast("eber.provider.USER_CANCEL_TRIP");
                Intent intent = new Intent("ACTION_CANCEL");
                LocalBroadcastManager.getInstance(
                        getApplicationContext()).sendBroadcast(intent);
                break;
            // A new trip uses the high-importance alarm channel with a full-screen intent. This is
            // a global broadcast, not a local one.
            case "201":
                showAlarmNotification(null, getPushMessage(notificationType));
                sendBroadcast(new Intent("eber.provider.PROVIDER_HAVE_NEW_TRIP"));
                break;
            case "210":
                showDrawerNotification(getPushMessage(notificationType));
                sendLocalBroadcast("eber.provider.USER_DESTINATION_UPDATE");
                break;
            case "212":
                showDrawerNotification(getPushMessage(notificationType));
                sendLocalBroadcast("eber.provider.PAYMENT_CARD");
                break;
            case "211":
                showDrawerNotification(getPushMessage(notificationType));
                sendLocalBroadcast("eber.provider.PAYMENT_CASH");
                break;
            // This shows the notification, then clears all preferences and restarts MainActivity
            // in a new cleared task.
            case "230":
                showDrawerNotification(getPushMessage(notificationType));
                openMainActivity();
                break;
            // This falls through on purpose: 241 also sends the trip-end broadcast, then shares
            // 242's lookup and display.
            case "241":
                sendLocalBroadcast("eber.provider.PROVIDER_TRIP_END");
            case "242":
                notificationType = getPushMessage(notificationType);
            // An unknown code is shown as the raw code text itself, with no resource lookup.
            default:
                showDrawerNotification(notificationType);
                break;
        }
    }

    private void showDrawerNotification(String message) {
        Intent intent = new Intent(getApplicationContext(), MainDrawerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainDrawerActivity.class);
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT means every drawer notification reuses one
        // PendingIntent, and its extras are overwritten by the latest.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        showPendingNotification(message, resultPendingIntent);
    }

    private void showPendingNotification(String body, PendingIntent pIntent) {
        showNotification(null, body, pIntent);
    }

    private void sendBroadcastAction(String action) {
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    private void sendLocalBroadcast(String action) {
        Intent intent = new Intent(action);
        // localBroadcastManager is assigned in onMessageReceived, so this only works on paths
        // reached from there.
        localBroadcastManager.sendBroadcast(intent);
    }

    private int getNotificationIcon() {
        // From Lollipop onward small icons are drawn as an alpha mask, so a dedicated white icon
        // is used instead of the launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_notif_small_icon : R.mipmap.ic_launcher;
    }

    /**
     * getIdentifier returns 0 when no resource has that name, and getString(0) then throws
     * Resources.NotFoundException.
     */
    private String getPushMessage(String code) {
        String id = "push_message_" + code;
        return getResources().getString(getResources().getIdentifier(id, "string", getPackageName()));
    }

    private void showMessageNotification(String title, String body, String messageId) {
        Intent intent = new Intent(getApplicationContext(), NotificationDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("messageId", messageId);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        showNotification(title, body, pendingIntent);
    }

    /**
     * All notifications share id 2688, so each new one replaces the previous one instead of
     * stacking.
     */
    private void showNotification(String title, String body, PendingIntent pIntent) {

        int NOTIFICATION_ID = 2688;
        final String CHANNEL_ID = "channel_01";
        if (title == null || title.isEmpty()) {
            title = getResources().getString(R.string.app_name);
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            // Creating a channel with an existing id is a no-op on the system side, so this can
            // safely run on every call.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setPriority(Notification.PRIORITY_MAX); // this is deprecated in API 26 but you can still use for below 26.

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(body);
        bigTextStyle.setBigContentTitle(title);
        builder.setStyle(bigTextStyle);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setAutoCancel(true);
        builder.setSmallIcon(getNotificationIcon());
        builder.setColor(getResources().getColor(R.color.color_primary_accent));
        builder.setContentIntent(pIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }

        if (PreferenceHelper.getInstance(this).isVibrateEnabled()) {
            // With vibration enabled the default sound, lights and vibration are added.
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS
                    | Notification.DEFAULT_VIBRATE);
        }

        Notification notification = builder.build();
        // Issue the notification.
        manager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * This wipes all stored preferences before relaunching. CLEAR_TASK together with NEW_TASK
     * discards the existing back stack, which a Service context requires for startActivity.
     */
    public void openMainActivity() {

        PreferenceHelper.getInstance(this).clearPreferences();
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }

    private void showAlarmNotification(String title, String body) {

        // This is a separate channel from "channel_01" so new-trip alerts keep high importance,
        // lights and, when the driver has it on, vibration. The id 2688 matches showNotification,
        // so it replaces any drawer notification. A channel keeps its vibration once created, so
        // each setting has its own.
        boolean vibrate = PreferenceHelper.getInstance(this).isVibrateEnabled();
        final String CHANNEL_ID = vibrate ? "CHANNEL_ID_IMPORTANT" : "CHANNEL_ID_IMPORTANT_SILENT";
        final int NOTIFICATION_ID = 2688;
        if (title == null || title.isEmpty()) {
            title = getResources().getString(R.string.app_name);
        }
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(vibrate);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        Intent pushIntent = new Intent(this, MainDrawerActivity.class);
        pushIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(this, 0, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder mNotification = new Notification.Builder(this)
                .setStyle(new Notification.BigTextStyle().bigText(body).setBigContentTitle(title))
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setSmallIcon(getNotificationIcon())
                .setFullScreenIntent(intent, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mNotification.setCategory(Notification.CATEGORY_ALARM);
            mNotification.setVisibility(Notification.VISIBILITY_PUBLIC);
            mNotification.setColor(getResources().getColor(R.color.color_primary_accent));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotification.setChannelId(CHANNEL_ID);
        }
        mNotificationManager.notify(NOTIFICATION_ID, mNotification.build());

    }
}
