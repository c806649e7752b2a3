/*
 * Callbacks the call screen implements; CallActivity passes itself to CallController as this view
 * to receive call state and toggle updates.
 */
package com.jalnoria.eber.driver.ui.Call;

import com.twilio.voice.CallInvite;

interface CallView {

    void onCallConnected();

    void onIncomingCall(CallInvite activeCallInvite, CallActionListener listener);

    void showErrorDialog(String title, String message);

    void setSpeakerOn(boolean isOn);

    void onCallEnded();

    void setMuted(boolean isMuted);

    void setOnHold(boolean isOnHold);
}
