/*
 * Minimal read access to settings: the backing map and its entry count.
 */
package com.jalnoria.eber.driver.provider.settings;

import java.util.Map;

public interface SettingsMapView {
  Map<String, Boolean> asMap();

  int entryCount();
}
