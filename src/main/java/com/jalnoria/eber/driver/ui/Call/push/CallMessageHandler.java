package com.jalnoria.eber.driver.ui.Call.push;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.jalnoria.eber.driver.ui.Call.IncomingCallNotificationService;
import com.twilio.voice.CallException;
import com.twilio.voice.CallInvite;
import com.twilio.voice.CancelledCallInvite;
import com.twilio.voice.MessageListener;
import com.twilio.voice.Voice;

/**
 * Takes the voice-call pushes out of the app's push stream: a call invite or its cancellation is
 * handed to IncomingCallNotificationService. Any other push is left to the caller.
 */
public class CallMessageHandler implements MessageListener {
    private final Context context;

    public CallMessageHandler(Context context) {
        this.context = context;
    }

    /**
     * @return true when the message was a voice-call push and has been handled here
     */
    public boolean handleMessage(RemoteMessage remoteMessage) {
        // Only the data payload is inspected; on a match the result comes back through the
        // listener methods below.
        return Voice.handleMessage(context, remoteMessage.getData(), this);
    }

    @Override
    public void onCallInvite(CallInvite callInvite) {
        Intent intent = new Intent(context, IncomingCallNotificationService.class);
        intent.setAction("ACTION_INCOMING_CALL");
        // The time, cut to int, serves as the notification id; only the low 32 bits are kept, so
        // it can be negative, and two invites rarely share one.
        intent.putExtra("INCOMING_CALL_NOTIFICATION_ID", (int) System.currentTimeMillis());
        intent.putExtra("INCOMING_CALL_INVITE", callInvite);
        context.startService(intent);
    }

    @Override
    public void onCancelledCallInvite(CancelledCallInvite cancelledCallInvite, CallException callException) {
        Intent intent = new Intent(context, IncomingCallNotificationService.class);
        intent.setAction("ACTION_CANCEL_CALL");
        intent.putExtra("CANCELLED_CALL_INVITE", cancelledCallInvite);
        context.startService(intent);
    }
}
