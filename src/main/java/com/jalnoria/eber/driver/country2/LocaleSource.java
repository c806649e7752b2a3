/*
 * Marker interface with no members, implemented here by CountryLocale.
 */
package com.jalnoria.eber.driver.country2;

public interface LocaleSource {
}
