/*
 * Lets the call screen's answer and hang-up buttons act on one pending invite.
 */
package com.jalnoria.eber.driver.ui.Call;

interface CallActionListener {
    void onAccept();

    void onReject();
}
