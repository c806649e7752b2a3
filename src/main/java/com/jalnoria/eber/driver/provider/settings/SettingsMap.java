/*
 * HashMap from String keys to Boolean flags whose Object-typed lookups and removals check argument
 * types before delegating to named helpers that call HashMap. Wrong-typed keys or values return
 * false, null or the given default instead of reaching the map. It also implements SettingsMapView
 * by returning itself and its size.
 */
package com.jalnoria.eber.driver.provider.settings;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class SettingsMap extends HashMap<String, Boolean> implements SettingsMapView {

  public final boolean containsKey(Object key) {
    if (key instanceof String) {
      return this.hasKey((String) key);
    }
    return false;
  }

  public final boolean containsValue(Object value) {
    if (value instanceof Boolean) {
      return this.hasValue((Boolean) value);
    }
    return false;
  }

  public final Set<Map.Entry<String, Boolean>> entrySet() {
    return this.entries();
  }

  /**
   * get(null) returns null without a lookup, even though HashMap can store a null key;
   * getOrDefault below does pass null through.
   */
  public final Boolean get(Object key) {
    if (key instanceof String) {
      return this.getValue((String) key);
    }
    return null;
  }

  public final Set<String> keySet() {
    return this.keys();
  }

  public final Collection<Boolean> values() {
    return this.valueList();
  }

  public boolean hasValue(Boolean value) {
    return super.containsValue(value);
  }

  public boolean hasKey(String key) {
    return super.containsKey(key);
  }

  public Boolean getValue(String key) {
    return super.get(key);
  }

  public Set entries() {
    return  super.entrySet();
  }

  public Set keys() {
    return super.keySet();
  }

  public int count() {
    return super.size();
  }

  public Collection valueList() {
    return super.values();
  }

  /**
   * Goes through count to super.size; entryCount returns the same number.
   */
  public final int size() {
    return this.count();
  }

  @Override
  public Map<String, Boolean> asMap() {
    return this;
  }

  @Override
  public int entryCount() {
    return super.size();
  }

  public Boolean getValueOrDefault(String key, Boolean defaultValue) {
    return super.getOrDefault(key, defaultValue);
  }

  public Boolean removeKey(String key) {
    return super.remove(key);
  }

  public boolean removeEntry(String key, Boolean value) {
    return super.remove(key, value);
  }

  public final Boolean getOrDefault(Object key, Boolean defaultValue) {
    // Null keys pass through to HashMap, so getOrDefault(null, true) returns whatever is mapped
    // under the null key, or true if nothing is; a non-String key such as 5 returns the default.
    if ((key == null) ? true : key instanceof String) {
      return this.getValueOrDefault((String) key, defaultValue);
    }
    return defaultValue;
  }

  public final Boolean remove(Object key) {
    if (key instanceof String) {
      return this.removeKey((String) key);
    }
    return null;
  }

  public final boolean remove(Object key, Object value) {
    // Key and value may each be null; removal happens only when the pair matches an existing
    // mapping.
    if (((key == null) ? true : key instanceof String) &&
        (value == null ? true :value instanceof Boolean)) {
      return this.removeEntry((String) key, (Boolean) value);
    }
    return false;
  }
}
