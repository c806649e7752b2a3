package com.jalnoria.eber.driver.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // MyApplication does not compile yet
public class PreferenceHelperTest {

    private PreferenceHelper preferences;

    @Before
    public void setUp() {
        preferences = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        preferences.clearPreferences();
    }

    @Test
    public void theThreeTokenNamesReadTheStoredSessionAndLogoutClearsIt() {
        preferences.setSessionToken("t-1");
        preferences.setProviderId("p-1");

        assertEquals("t-1", preferences.getSessionToken());
        assertEquals("t-1", preferences.getToken());
        assertEquals("t-1", preferences.getAccessToken());
        assertTrue(preferences.isLoggedIn());

        preferences.clearSession();
        assertNull(preferences.getAccessToken());
        assertNull(preferences.getProviderId());
        assertFalse(preferences.isLoggedIn());
    }

    @Test
    public void everySetterOfTheActiveFlagWritesTheValueTheScreensRead() {
        preferences.setIsActive(1);
        assertEquals(1, preferences.getIsProviderActive());
        preferences.setActiveStatus(0);
        assertEquals(0, preferences.getIsProviderActive());
        preferences.setIsProviderActive(1);
        assertEquals(1, preferences.getIsProviderActive());
    }

    @Test
    public void aSavedLocationIsReadUnderEveryLocationName() {
        preferences.saveLatitude(31.9539);
        preferences.saveLongitude(35.9106);

        assertEquals(31.9539, preferences.getLastLatitude(), 0);
        assertEquals(31.9539, preferences.getLatitude(), 0);
        assertEquals(31.9539, preferences.getLatitudeUser(), 0);
        assertEquals(35.9106, preferences.getLastLongitude(), 0);
        assertEquals(35.9106, preferences.getLongitude(), 0);
        assertEquals(35.9106, preferences.getLongitudeUser(), 0);
    }

    @Test
    public void storedProfileValuesAreReadUnderTheirOtherNames() {
        preferences.putLanguageCode("ar");
        assertEquals("ar", preferences.getLanguageCode());
        preferences.setLanguage("fr");
        assertEquals("fr", preferences.getLanguageCode());

        preferences.setProviderType(1);
        assertEquals(1, preferences.getUserType());
        assertEquals(1, preferences.getDriverStatus());

        preferences.setOnlineStatus(1);
        assertEquals(1, preferences.getIsServiceOn());

        preferences.setUniqueId("1042");
        assertEquals("1042", preferences.getDriverId());

        preferences.setVehicleDocumentMissingState(true);
        assertTrue(preferences.isVehicleDocumentExpire());
        preferences.setVehicleDocumentMissing(false);
        assertFalse(preferences.isVehicleDocumentExpire());
    }

    @Test
    public void aPushMessageCountsUntilTheNotificationsAreSeen() {
        preferences.markMessageReceived();
        preferences.markMessageReceived();
        assertEquals(2, preferences.getNotificationCount());

        preferences.clearNotificationCount();
        assertEquals(0, preferences.getNotificationCount());
    }
}
