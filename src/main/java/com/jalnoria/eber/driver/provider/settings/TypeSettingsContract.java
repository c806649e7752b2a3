/*
 * Observable contract for loading and updating provider type settings, published as a
 * SettingsMapView.
 */
package com.jalnoria.eber.driver.provider.settings;

import com.jalnoria.eber.driver.provider.base.Observable;

public interface TypeSettingsContract extends Observable<SettingsMapView> {

  void updateSettings(String providerId, String token, String typeId, boolean value);

  void loadSettings(String providerId, String token);
}
