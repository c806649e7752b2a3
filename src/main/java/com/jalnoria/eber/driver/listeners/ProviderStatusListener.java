package com.jalnoria.eber.driver.listeners;

/**
 * Told when the admin approves or declines the driver.
 */
public interface ProviderStatusListener {

    void onProviderApproved();

    void onProviderDeclined();
}
