/*
 * Reads the caller's display name and picture path from a Twilio call invite's custom parameters.
 * If a parameter is absent, the name falls back to the invite's from value and the picture to an
 * empty string.
 */
package com.jalnoria.eber.driver.ui.Call;

import com.twilio.voice.CallInvite;

public class CallInviteParser {


    public String getPictureUrl(CallInvite activeCallInvite) {
        if (activeCallInvite.getCustomParameters().containsKey("picture")) {
            return activeCallInvite.getCustomParameters().get("picture");
        }
        return "";
    }

    public String getDisplayName(CallInvite activeCallInvite) {
        if (activeCallInvite.getCustomParameters().containsKey("displayName")) {
            return activeCallInvite.getCustomParameters().get("displayName");
        }
        return activeCallInvite.getFrom();
    }

}
