package com.jalnoria.eber.driver.listeners;

/**
 * Told when the device goes on or off line.
 */
public interface ConnectivityListener {

    /**
     * true when a connection is available, false when it is lost.
     */
    void onInternetStateChanged(boolean isConnected);
}
