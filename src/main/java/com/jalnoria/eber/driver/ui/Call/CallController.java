/*
 * Keeps at most one live Call and one pending CallInvite, and every start or end of a call goes
 * through those two fields. Activity intents and the cancel broadcast enter through onNewIntent.
 * The view's answer buttons come back through the CallActionListener methods, and the voice SDK
 * reports progress through the Call.Listener methods. The cancel receiver is registered only
 * between onResume and onPause, so the owning screen must call both from its own lifecycle. Mute
 * and hold are local flags that flip even with no call up, and they reach the SDK only when a call
 * exists at the moment of the toggle.
 */
package com.jalnoria.eber.driver.ui.Call;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.twilio.voice.Call;
import com.twilio.voice.CallException;
import com.twilio.voice.CallInvite;
import com.twilio.voice.ConnectOptions;
import com.twilio.voice.Voice;

import java.util.HashMap;

/**
 * Drives one voice call for CallActivity: places the outgoing call with the registrar's access
 * token, answers or rejects an incoming invite (ringing meanwhile), and keeps speaker, mute and
 * hold in step with the view.
 */
class CallController implements Call.Listener, CallActionListener {
    private final Context context;
    private final CallRegistrar registrar;
    private final CallView view;
    private final AudioManager audioManager;
    private final RingtonePlayer ringtonePlayer;
    /**
     * Stored by placeCall or onAccept as soon as the SDK returns the call, stored again in
     * onConnected, and cleared on hang-up, failure or disconnect; null means there is nothing to
     * mute, hold or end.
     */
    private Call activeCall;
    /**
     * Non-null only between an incoming-call intent and the accept, reject or cancel that follows
     * it.
     */
    private CallInvite activeCallInvite;
    /**
     * Read from the incoming intent and cancelled on accept or reject; it is 0 when the intent
     * carried no id.
     */
    private int activeCallNotificationId;
    private boolean isMuted = false;
    private boolean isOnHold = false;

    /**
     * The invite was cancelled by the caller before it was answered.
     */
    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver's filter admits only ACTION_CANCEL_CALL, so this always lands in that
            // branch of the switch, which stops the ringtone and ends the view.
            onNewIntent(intent);
        }
    };

    CallController(Context context, CallRegistrar registrar, CallView view) {
        this.context = context;
        this.registrar = registrar;
        this.view = view;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        ringtonePlayer = new RingtonePlayer(context);
        // The screen may have been opened by an incoming invite.
        if (context instanceof Activity) {
            onNewIntent(((Activity) context).getIntent());
        }
    }

    void placeCall(String userId) {
        // The callee's user id travels as the "to" parameter; the access token is fetched from the
        // registrar on every call placed.
        HashMap<String, String> params = new HashMap<>();
        params.put("to", userId);
        ConnectOptions connectOptions = new ConnectOptions.Builder(registrar.getAccessToken())
                .params(params)
                .build();
        // The returned call is kept at once, so hang-up, mute and hold already reach it before
        // onConnected fires.
        activeCall = Voice.connect(context, connectOptions, this);
    }

    void setSpeakerphone(boolean isOn) {
        audioManager.setSpeakerphoneOn(isOn);
        view.setSpeakerOn(isOn);
    }

    void toggleSpeakerphone() {
        // The current state is read from AudioManager rather than from a field; for example,
        // speaker on leads to setSpeakerphone(false).
        setSpeakerphone(!audioManager.isSpeakerphoneOn());
    }

    void toggleHold() {
        // The flag and the view change even when no call is up; only the SDK call is skipped.
        isOnHold = !isOnHold;
        if (activeCall != null) {
            activeCall.hold(isOnHold);
        }
        view.setOnHold(isOnHold);
    }

    void toggleMute() {
        isMuted = !isMuted;
        if (activeCall != null) {
            activeCall.mute(isMuted);
        }
        view.setMuted(isMuted);
    }

    /**
     * Ends the call; an unanswered invite is rejected. The view hears of the end through
     * onDisconnected when a call was up, at once otherwise.
     */
    void hangUp() {
        // Ringing stops first in every branch, so no ringtone outlives the call.
        stopRinging();
        if (activeCall != null) {
            activeCall.disconnect();
            // Cleared at once; the later onDisconnected clears it again and tells the view that
            // the call ended.
            activeCall = null;
        } else if (activeCallInvite != null) {
            // onReject rejects the invite, cancels its notification and ends the view.
            onReject();
        } else {
            view.onCallEnded();
        }
    }

    void stopRinging() {
        ringtonePlayer.stop();
    }

    void onNewIntent(Intent intent) {
        // An intent with no action, such as a plain launch, changes nothing.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case "ACTION_INCOMING_CALL":
            case "ACTION_INCOMING_CALL_NOTIFICATION":
                // An intent without the invite still overwrites the field with null and stores the
                // id, but shows nothing.
                activeCallInvite = intent.getParcelableExtra("INCOMING_CALL_INVITE");
                activeCallNotificationId = intent.getIntExtra("INCOMING_CALL_NOTIFICATION_ID", 0);
                if (activeCallInvite != null) {
                    // From the notification the service is ringing already.
                    if (intent.getAction().equals("ACTION_INCOMING_CALL")) {
                        ringtonePlayer.playIncoming();
                    }
                    view.onIncomingCall(activeCallInvite, this);
                }
                break;
            case "ACTION_ACCEPT":
                // Accepting from the notification skips the incoming-call prompt and answers at
                // once.
                activeCallInvite = intent.getParcelableExtra("INCOMING_CALL_INVITE");
                activeCallNotificationId = intent.getIntExtra("INCOMING_CALL_NOTIFICATION_ID", 0);
                if (activeCallInvite != null) {
                    onAccept();
                }
                break;
            case "ACTION_CANCEL_CALL":
                stopRinging();
                // Only the pending invite is dropped; a call that is already up is left untouched
                // by this branch.
                activeCallInvite = null;
                view.onCallEnded();
                break;
            default:
                break;
        }
    }

    void onPause() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(cancelReceiver);
    }

    void onResume() {
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(cancelReceiver, new IntentFilter("ACTION_CANCEL_CALL"));
    }

    private void cancelNotification() {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the id that onNewIntent saved with the invite.
        notificationManager.cancel(activeCallNotificationId);
        // The service that shows the notification rings until it stops.
        context.stopService(new Intent(context, IncomingCallNotificationService.class));
    }

    @Override
    public void onAccept() {
        stopRinging();
        cancelNotification();
        // Needs a pending invite; onNewIntent calls this only after reading one. The returned call
        // gets this object as its listener.
        activeCall = activeCallInvite.accept(context, this);
        activeCallInvite = null;
    }

    @Override
    public void onReject() {
        stopRinging();
        cancelNotification();
        activeCallInvite.reject(context);
        activeCallInvite = null;
        view.onCallEnded();
    }

    @Override
    public void onConnectFailure(Call call, CallException callException) {
        // The view gets an error dialog here rather than onCallEnded.
        activeCall = null;
        view.showErrorDialog("Call failed", callException.getMessage());
    }

    /**
     * Ringing, reconnecting and reconnected change no state here.
     */
    @Override
    public void onRinging(Call call) {
    }

    @Override
    public void onConnected(Call call) {
        activeCall = call;
        view.onCallConnected();
    }

    @Override
    public void onReconnecting(Call call, CallException callException) {
    }

    @Override
    public void onReconnected(Call call) {
    }

    @Override
    public void onDisconnected(Call call, CallException callException) {
        activeCall = null;
        // The disconnect tone plays whichever side ended the call.
        ringtonePlayer.playDisconnect();
        view.onCallEnded();
    }
}
