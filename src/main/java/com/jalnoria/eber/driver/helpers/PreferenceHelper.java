/*
 * Keeps the app's settings and the signed-in driver's session in one private SharedPreferences
 * file reached through a single process-wide instance. Every write goes through an editor
 * committed with apply, so the in-memory values change at once and the disk write follows in the
 * background. Getters hand back a fixed default when a key was never stored: mostly an empty
 * string, 0 or false, but null for the session token, provider id, country, trip id and language,
 * and the caller's own default for getUrl and getNightMode. Two bulk operations drop groups of
 * keys: clearSession removes the profile and then calls clearTripData, and clearPreferences wipes
 * everything but the push token. Coordinates are kept as raw long bits because SharedPreferences
 * has no double type.
 */
package com.jalnoria.eber.driver.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The app's stored settings and the signed-in driver's session, kept in one SharedPreferences
 * file. Where the screens use several names for one value (the session token, the names, the
 * phone, the last location, the active flag, ...) each of those names reads or writes the same key.
 */
public class PreferenceHelper {

    /**
     * The file name of the store; a different name would open an empty file, and every getter
     * would fall back to its default for values saved earlier.
     */
    private static final String PREF_NAME = "driver_preferences";

    // session
    private static final String SESSION_TOKEN = "session_token";
    /**
     * The key strings are what lies on disk. Changing one strands the value stored under the old
     * key, and the getter then reads its default.
     */
    private static final String PROVIDER_ID = "provider_id";
    private static final String DEVICE_TOKEN = "device_token";
    // profile
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String EMAIL = "email";
    private static final String PHONE = "phone";
    private static final String COUNTRY_PHONE_CODE = "country_phone_code";
    private static final String COUNTRY = "country";
    private static final String ADDRESS = "address";
    private static final String BIO = "bio";
    private static final String ZIP_CODE = "zipcode";
    private static final String PROFILE_PICTURE = "picture";
    private static final String UNIQUE_ID = "unique_id";
    private static final String RATE = "rate";
    private static final String WALLET = "wallet";
    private static final String WALLET_CURRENCY_CODE = "wallet_currency_code";
    private static final String COMPLETED_REQUEST = "completed_request";
    private static final String PROVIDER_TYPE = "provider_type";
    private static final String IS_APPROVED = "is_approved";
    private static final String IS_PARTNER_APPROVED_BY_ADMIN = "is_partner_approved_by_admin";
    private static final String IS_ACTIVE = "is_active";
    /**
     * The constant's name and its key differ ("is_available"); the key string is what decides
     * which stored value is read.
     */
    private static final String IS_PROVIDER_AVAILABLE = "is_available";
    private static final String ALL_DOCUMENTS_UPLOADED = "is_document_uploaded";
    private static final String IS_DOCUMENT_EXPIRE = "is_documents_expired";
    /**
     * The one key behind both setVehicleDocumentMissing and setVehicleDocumentMissingState, read
     * by isVehicleDocumentExpire.
     */
    private static final String IS_VEHICLE_DOCUMENT_EXPIRE = "is_vehicle_document_expired";
    // state
    private static final String IS_APP_ONLINE = "is_app_online";
    private static final String OPENED_FROM_BACKGROUND = "opened_from_background";
    private static final String MAP_SCREEN_LOADED = "map_screen_loaded";
    private static final String TRIP_SCREEN_OPEN = "trip_screen_open";
    private static final String TRIP_ID = "trip_id";
    private static final String IS_TRIP_ACTIVE = "is_trip_active";
    private static final String IS_TRIP_ACCEPTED = "is_trip_accepted";
    /**
     * Removed by clearTripData, so the point counter of the next trip starts again from the
     * default 0.
     */
    private static final String LOCATION_UNIQUE_ID = "location_unique_id";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    /**
     * clearSession removes this count but not MESSAGE_RECEIVED, so the new-message mark can
     * outlive a sign-out.
     */
    private static final String NOTIFICATION_COUNT = "notification_count";
    private static final String MESSAGE_RECEIVED = "message_received";
    private static final String PERMISSION_REQUESTED = "permission_requested";
    /**
     * Read with a default of true, so the dialog counts as due until setShowXiaomiDialog(false) is
     * stored.
     */
    private static final String SHOW_XIAOMI_DIALOG = "show_xiaomi_dialog";
    // app settings
    private static final String BASE_URL = "base_url";
    private static final String LANGUAGE_CODE = "language_code";
    private static final String NIGHT_MODE = "night_mode";
    private static final String GOOGLE_KEY = "google_key";
    private static final String ADMIN_EMAIL = "admin_email";
    private static final String ADMIN_PHONE = "admin_phone";
    private static final String WHATSAPP_NUMBER = "whatsapp_number";
    private static final String VIBRATE = "vibrate";
    private static final String SHOW_HEAT_MAP = "show_heat_map";
    private static final String HIDE_ACTION_BUTTON = "hide_action_button";
    private static final String PHONE_HINT = "phone_hint";
    private static final String PHONE_VOICE = "phone_voice";
    private static final String PRIMARY_VERIFICATION = "primary_verification";
    private static final String SECONDARY_VERIFICATION = "secondary_verification";

    /**
     * Created on the first getInstance call and kept for the life of the process; later calls
     * return it unchanged.
     */
    private static PreferenceHelper instance;

    private final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        // MODE_PRIVATE keeps the file readable and writable by this app only.
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads making the first call cannot build two instances over the same
     * file. Once the instance exists, the context argument is ignored.
     */
    public static synchronized PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            // The application context outlives any screen, so the singleton does not hold a
            // finished Activity; the given context is used only if no application context is
            // available.
            instance = new PreferenceHelper(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * Each put opens its own editor and applies it alone, so two puts in a row are two separate
     * writes. Values that must change together share one editor, as in clearSession,
     * clearNotificationCount and markMessageReceived.
     */
    private void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    private void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    // ------------------------------------------------------------------ session

    public void setSessionToken(String token) {
        put(SESSION_TOKEN, token);
    }

    /** The session token; {@link #getToken()} and {@link #getAccessToken()} read the same value. */
    public String getSessionToken() {
        // Null, not an empty string, when no session was ever stored or after clearSession removed
        // it.
        return preferences.getString(SESSION_TOKEN, null);
    }

    public String getToken() {
        return getSessionToken();
    }

    public String getAccessToken() {
        return getSessionToken();
    }

    public boolean isLoggedIn() {
        // TextUtils.isEmpty treats null and "" alike, so a stored empty token reads as signed out
        // just as a missing one does.
        return !TextUtils.isEmpty(getSessionToken());
    }

    public void setProviderId(String providerId) {
        put(PROVIDER_ID, providerId);
    }

    public String getProviderId() {
        return preferences.getString(PROVIDER_ID, null);
    }

    /** The push token, refreshed by FcmMessagingService and sent with the topic registration. */
    public void setFcmToken(String token) {
        put(DEVICE_TOKEN, token);
    }

    public String getDeviceToken() {
        // Defaults to "" rather than null, unlike the session token, so callers can send it
        // without a null check.
        return preferences.getString(DEVICE_TOKEN, "");
    }

    /** Ends the session: the token, the driver's profile and the running trip are removed. */
    public void clearSession() {
        // One editor, so all of these removals land in one apply. The push token, the app
        // settings, the last coordinates, the new-message mark and the permission and dialog flags
        // are left in place.
        preferences.edit()
                .remove(SESSION_TOKEN).remove(PROVIDER_ID)
                .remove(FIRST_NAME).remove(LAST_NAME).remove(EMAIL).remove(PHONE)
                .remove(COUNTRY_PHONE_CODE).remove(COUNTRY).remove(ADDRESS).remove(BIO)
                .remove(ZIP_CODE).remove(PROFILE_PICTURE).remove(UNIQUE_ID).remove(RATE)
                .remove(WALLET).remove(WALLET_CURRENCY_CODE).remove(COMPLETED_REQUEST)
                .remove(PROVIDER_TYPE).remove(IS_APPROVED).remove(IS_PARTNER_APPROVED_BY_ADMIN)
                .remove(IS_ACTIVE).remove(IS_PROVIDER_AVAILABLE)
                .remove(ALL_DOCUMENTS_UPLOADED).remove(IS_DOCUMENT_EXPIRE)
                .remove(IS_VEHICLE_DOCUMENT_EXPIRE)
                .remove(NOTIFICATION_COUNT)
                .apply();
        // A second, separate apply: the trip keys go after the profile keys, not in the same
        // write.
        clearTripData();
    }

    /** Wipes every stored value, settings included, but the device's push token. */
    public void clearPreferences() {
        // Read before clear(), since clear() would drop it along with everything else.
        String deviceToken = getDeviceToken();
        // Within one editor, clear() takes effect before the puts no matter the order they were
        // called in, so the push token is written back and kept.
        preferences.edit().clear().putString(DEVICE_TOKEN, deviceToken).apply();
    }

    // ------------------------------------------------------------------ profile

    public void setFirstName(String firstName) {
        put(FIRST_NAME, firstName);
    }

    public String getFirstName() {
        // Profile strings default to "" so a signed-out screen can show them without a null check.
        return preferences.getString(FIRST_NAME, "");
    }

    public String getDriverFirstName() {
        return getFirstName();
    }

    public String getUserFirstName() {
        return getFirstName();
    }

    public void setLastName(String lastName) {
        put(LAST_NAME, lastName);
    }

    public String getLastName() {
        return preferences.getString(LAST_NAME, "");
    }

    public String getDriverLastName() {
        return getLastName();
    }

    public String getUserLastName() {
        return getLastName();
    }

    public void setEmail(String email) {
        put(EMAIL, email);
    }

    public String getEmail() {
        return preferences.getString(EMAIL, "");
    }

    public String getDriverEmail() {
        return getEmail();
    }

    public void setPhone(String phone) {
        put(PHONE, phone);
    }

    public String getPhone() {
        return preferences.getString(PHONE, "");
    }

    public String getContactNumber() {
        return getPhone();
    }

    public String getDriverPhone() {
        return getPhone();
    }

    public void setCountryPhoneCode(String countryPhoneCode) {
        put(COUNTRY_PHONE_CODE, countryPhoneCode);
    }

    public String getCountryPhoneCode() {
        return preferences.getString(COUNTRY_PHONE_CODE, "");
    }

    public String getDriverPhoneCode() {
        return getCountryPhoneCode();
    }

    public String getPhoneCode() {
        return getCountryPhoneCode();
    }

    /** The driver's country as the server names it; {@link #getCountryCode()} reads the same value. */
    public void setCountry(String country) {
        put(COUNTRY, country);
    }

    public String getCountryCode() {
        // Unlike the other profile strings this one defaults to null, so a country that was never
        // stored reads as null, not "".
        return preferences.getString(COUNTRY, null);
    }

    public void setAddress(String address) {
        put(ADDRESS, address);
    }

    public String getAddress() {
        return preferences.getString(ADDRESS, "");
    }

    public void setBio(String bio) {
        put(BIO, bio);
    }

    public String getBio() {
        return preferences.getString(BIO, "");
    }

    public void setZipCode(String zipCode) {
        put(ZIP_CODE, zipCode);
    }

    public String getZipCode() {
        return preferences.getString(ZIP_CODE, "");
    }

    public void setProfilePicture(String picture) {
        put(PROFILE_PICTURE, picture);
    }

    public String getProfilePicture() {
        return preferences.getString(PROFILE_PICTURE, "");
    }

    public void setUniqueId(String uniqueId) {
        put(UNIQUE_ID, uniqueId);
    }

    /** The driver's number as shown to people; {@link #getDriverId()} reads the same value. */
    public String getUniqueId() {
        return preferences.getString(UNIQUE_ID, "");
    }

    public String getDriverId() {
        return getUniqueId();
    }

    public void setRate(String rate) {
        put(RATE, rate);
    }

    public String getRate() {
        return preferences.getString(RATE, "");
    }

    public void setWallet(String wallet) {
        put(WALLET, wallet);
    }

    public String getWalletAmount() {
        // The amount is kept and returned exactly as the server's string; nothing here parses it
        // as a number.
        return preferences.getString(WALLET, "");
    }

    public void setWalletCurrencyCode(String currencyCode) {
        put(WALLET_CURRENCY_CODE, currencyCode);
    }

    public String getWalletCurrencyCode() {
        return preferences.getString(WALLET_CURRENCY_CODE, "");
    }

    public void setCompletedRequest(int completedRequest) {
        // Stored under "completed_request" and read back through getCompletedTrips, with 0 when
        // never set.
        put(COMPLETED_REQUEST, completedRequest);
    }

    public int getCompletedTrips() {
        return preferences.getInt(COMPLETED_REQUEST, 0);
    }

    /** 0 a driver on their own, 1 a partner's driver; {@link #getUserType()} and {@link #getDriverStatus()} read it too. */
    public void setProviderType(int providerType) {
        put(PROVIDER_TYPE, providerType);
    }

    public int getProviderType() {
        return preferences.getInt(PROVIDER_TYPE, 0);
    }

    public int getUserType() {
        return getProviderType();
    }

    public int getDriverStatus() {
        return getProviderType();
    }

    public void setIsApproved(int isApproved) {
        put(IS_APPROVED, isApproved);
    }

    public int getIsApproved() {
        return preferences.getInt(IS_APPROVED, 0);
    }

    public void setIsPartnerApprovedByAdmin(int isApproved) {
        put(IS_PARTNER_APPROVED_BY_ADMIN, isApproved);
    }

    /** The driver's active (ready for trips) flag, one value under the names setIsActive, setActiveStatus, setIsProviderActive. */
    public void setIsProviderActive(int isActive) {
        put(IS_ACTIVE, isActive);
    }

    public void setIsActive(int isActive) {
        setIsProviderActive(isActive);
    }

    public void setActiveStatus(int isActive) {
        setIsProviderActive(isActive);
    }

    public int getIsProviderActive() {
        // A driver with nothing stored reads as 0; by setOnlineStatus that means offline.
        return preferences.getInt(IS_ACTIVE, 0);
    }

    public void setIsProviderAvailable(int isAvailable) {
        put(IS_PROVIDER_AVAILABLE, isAvailable);
    }

    public int getIsProviderAvailable() {
        return preferences.getInt(IS_PROVIDER_AVAILABLE, 0);
    }

    public void setAllDocumentsUploaded(int isUploaded) {
        put(ALL_DOCUMENTS_UPLOADED, isUploaded);
    }

    public int getAllDocumentsUploaded() {
        return preferences.getInt(ALL_DOCUMENTS_UPLOADED, 0);
    }

    public boolean isDocumentExpire() {
        // A boolean flag defaulting to false: documents count as not expired until true is stored.
        return preferences.getBoolean(IS_DOCUMENT_EXPIRE, false);
    }

    /** Whether the current vehicle lacks valid documents; both setter names write the one flag. */
    public void setVehicleDocumentMissing(boolean isMissing) {
        put(IS_VEHICLE_DOCUMENT_EXPIRE, isMissing);
    }

    public void setVehicleDocumentMissingState(boolean isMissing) {
        setVehicleDocumentMissing(isMissing);
    }

    public boolean isVehicleDocumentExpire() {
        return preferences.getBoolean(IS_VEHICLE_DOCUMENT_EXPIRE, false);
    }

    // ------------------------------------------------------------------ state

    /**
     * 1 while the driver is online (location reported to the server), 0 offline: the active flag
     * that togglestate answers, the same value as {@link #getIsProviderActive()}.
     */
    public void setOnlineStatus(int status) {
        // Online status and the profile's active flag are one key, so a profile refresh calling
        // setIsActive overwrites what setOnlineStatus stored, and the other way round.
        setIsProviderActive(status);
    }

    public int getOnlineStatus() {
        return getIsProviderActive();
    }

    /** Whether the main screen is started (visible). */
    public void setOnline(boolean isOnline) {
        // A separate key from the online status above: this tracks the screen, not the driver's
        // availability.
        put(IS_APP_ONLINE, isOnline);
    }

    public void setOpenedFromBackground(boolean isFromBackground) {
        put(OPENED_FROM_BACKGROUND, isFromBackground);
    }

    public void setMapScreenLoaded(boolean isLoaded) {
        put(MAP_SCREEN_LOADED, isLoaded);
    }

    public void setTripScreenOpen(boolean isOpen) {
        put(TRIP_SCREEN_OPEN, isOpen);
    }

    /** The trip the driver is asked for or running (stored by ResponseChecker.parseTrips). */
    public void setTripId(String tripId) {
        // Stored without a trip-active check; clearTripData and clearSession are what remove it.
        put(TRIP_ID, tripId);
    }

    public String getTripId() {
        // Null when no trip is stored or after clearTripData.
        return preferences.getString(TRIP_ID, null);
    }

    /** A trip is running (accepted and not yet ended); {@link #isTripInProgress()} reads the same flag. */
    public boolean isTripActive() {
        return preferences.getBoolean(IS_TRIP_ACTIVE, false);
    }

    public void setTripActive(boolean isActive) {
        put(IS_TRIP_ACTIVE, isActive);
    }

    public boolean isTripInProgress() {
        return isTripActive();
    }

    public int getIsTripAccepted() {
        // An int flag rather than a boolean; 0 when nothing is stored or after clearTripData.
        return preferences.getInt(IS_TRIP_ACCEPTED, 0);
    }

    public void setIsTripAccepted(int isAccepted) {
        put(IS_TRIP_ACCEPTED, isAccepted);
    }

    /** Forgets the running trip. */
    public void clearTripData() {
        // One editor for all five keys, so the trip is forgotten in a single write. The last
        // coordinates and the online status stay.
        preferences.edit()
                .remove(TRIP_ID).remove(IS_TRIP_ACTIVE).remove(IS_TRIP_ACCEPTED)
                .remove(TRIP_SCREEN_OPEN).remove(LOCATION_UNIQUE_ID)
                .apply();
    }

    /** The location service runs while the driver is online: the same value as {@link #getOnlineStatus()}. */
    public int getIsServiceOn() {
        // Three names, one key: getIsServiceOn, getOnlineStatus and getIsProviderActive all read
        // IS_ACTIVE.
        return getOnlineStatus();
    }

    /** Running number of the location points sent during a trip. */
    public void setLocationUniqueId(int id) {
        put(LOCATION_UNIQUE_ID, id);
    }

    public int getLocationUniqueId() {
        // Defaults to 0, so after clearTripData the counter starts again from 0.
        return preferences.getInt(LOCATION_UNIQUE_ID, 0);
    }

    /**
     * The driver's last known position; getLastLatitude, getLatitude and getLatitudeUser (and the
     * longitude ones) all read what saveLatitude/saveLongitude stored.
     */
    public void saveLatitude(double latitude) {
        // The raw bits keep the double exactly; for example 12.5 is stored as the long
        // 0x4029000000000000 and reads back as 12.5.
        preferences.edit().putLong(LATITUDE, Double.doubleToRawLongBits(latitude)).apply();
    }

    public void saveLongitude(double longitude) {
        preferences.edit().putLong(LONGITUDE, Double.doubleToRawLongBits(longitude)).apply();
    }

    public double getLastLatitude() {
        // The default is the bits of 0.0, which is the long 0, so a position never saved reads as
        // 0.0, 0.0 and cannot be told apart from a saved point at those coordinates.
        return Double.longBitsToDouble(preferences.getLong(LATITUDE, Double.doubleToRawLongBits(0)));
    }

    public double getLastLongitude() {
        return Double.longBitsToDouble(preferences.getLong(LONGITUDE, Double.doubleToRawLongBits(0)));
    }

    public double getLatitude() {
        return getLastLatitude();
    }

    public double getLongitude() {
        return getLastLongitude();
    }

    public double getLatitudeUser() {
        return getLastLatitude();
    }

    public double getLongitudeUser() {
        return getLastLongitude();
    }

    /** A push message arrived: the unread count goes up by one. */
    public void markMessageReceived() {
        // The new count is read from the current value and written in the same editor as the mark;
        // a stored count of 2 becomes 3.
        preferences.edit()
                .putBoolean(MESSAGE_RECEIVED, true)
                .putInt(NOTIFICATION_COUNT, getNotificationCount() + 1)
                .apply();
    }

    /**
     * Package-private; outside this package the count is changed only through markMessageReceived
     * and clearNotificationCount.
     */
    int getNotificationCount() {
        return preferences.getInt(NOTIFICATION_COUNT, 0);
    }

    /** The unread notifications were seen: the count goes back to 0. */
    public void clearNotificationCount() {
        // Count and mark change in one apply, so neither is left behind the other.
        preferences.edit().putInt(NOTIFICATION_COUNT, 0).putBoolean(MESSAGE_RECEIVED, false).apply();
    }

    /** Clears the "new message" mark; the unread count stays. */
    public void resetNotificationCount() {
        put(MESSAGE_RECEIVED, false);
    }

    public void setPermissionRequested(boolean isRequested) {
        put(PERMISSION_REQUESTED, isRequested);
    }

    public boolean isPermissionRequested() {
        return preferences.getBoolean(PERMISSION_REQUESTED, false);
    }

    public void setShowXiaomiDialog(boolean isShow) {
        put(SHOW_XIAOMI_DIALOG, isShow);
    }

    public boolean isShowXiaomiDialog() {
        // Defaults to true: the dialog shows until false is stored.
        return preferences.getBoolean(SHOW_XIAOMI_DIALOG, true);
    }

    // ------------------------------------------------------------------ app settings

    public void setUrl(String url) {
        put(BASE_URL, url);
    }

    public String getUrl(String defaultUrl) {
        // The caller's default comes back whenever no URL has been stored, so each caller picks
        // its own fallback server.
        return preferences.getString(BASE_URL, defaultUrl);
    }

    /** The app language; setLanguage and putLanguageCode write the one value getLanguageCode reads. */
    public void setLanguage(String languageCode) {
        put(LANGUAGE_CODE, languageCode);
    }

    public void putLanguageCode(String languageCode) {
        setLanguage(languageCode);
    }

    public String getLanguageCode() {
        // Null means no language was chosen, so callers can tell that apart from a stored code.
        return preferences.getString(LANGUAGE_CODE, null);
    }

    public void setNightMode(int mode) {
        put(NIGHT_MODE, mode);
    }

    /** An AppCompatDelegate night mode, or the given default when none was chosen. */
    public int getNightMode(int defaultMode) {
        return preferences.getInt(NIGHT_MODE, defaultMode);
    }

    /** The Google web API key (directions, geocoding); getGoogleKey reads the same value. */
    public String getGoogleServerKey() {
        // Returns "" when no key is stored, so a request built with it carries an empty key rather
        // than null.
        return preferences.getString(GOOGLE_KEY, "");
    }

    public String getGoogleKey() {
        return getGoogleServerKey();
    }

    public void setAdminEmail(String adminEmail) {
        put(ADMIN_EMAIL, adminEmail);
    }

    public String getAdminEmail() {
        return preferences.getString(ADMIN_EMAIL, "");
    }

    public void setAdminPhone(String adminPhone) {
        put(ADMIN_PHONE, adminPhone);
    }

    public String getAdminPhone() {
        return preferences.getString(ADMIN_PHONE, "");
    }

    public void setWhatsappNumber(String whatsappNumber) {
        put(WHATSAPP_NUMBER, whatsappNumber);
    }

    public String getWhatsappNumber() {
        return preferences.getString(WHATSAPP_NUMBER, "");
    }

    public void setVibrateEnabled(boolean isEnabled) {
        put(VIBRATE, isEnabled);
    }

    public boolean isVibrateEnabled() {
        // Defaults to true: vibration stays on until the driver turns it off.
        return preferences.getBoolean(VIBRATE, true);
    }

    public void setShowHeatMap(boolean isShow) {
        put(SHOW_HEAT_MAP, isShow);
    }

    public boolean isShowHeatMap() {
        // Defaults to false: the heat map stays hidden until true is stored.
        return preferences.getBoolean(SHOW_HEAT_MAP, false);
    }

    public int getHideActionButton() {
        // An int, not a boolean, with 0 when nothing is stored.
        return preferences.getInt(HIDE_ACTION_BUTTON, 0);
    }

    public boolean isPhoneHintEnabled() {
        return preferences.getBoolean(PHONE_HINT, false);
    }

    public boolean isPhoneVoiceEnabled() {
        return preferences.getBoolean(PHONE_VOICE, false);
    }

    /** Verification by flash call. */
    public boolean getPrimaryVerificationConfig() {
        // Defaults to false when nothing is stored.
        return preferences.getBoolean(PRIMARY_VERIFICATION, false);
    }

    /** Verification falls back to SMS. */
    public boolean getSecondaryVerificationConfig() {
        // Defaults to true when nothing is stored, unlike the primary setting.
        return preferences.getBoolean(SECONDARY_VERIFICATION, true);
    }
}
