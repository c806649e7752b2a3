package com.jalnoria.eber.driver.models.singleton;

import java.util.ArrayList;

/**
 * What the app holds about the trip in progress: its rider, the distance and time reported by the
 * location updates, and the driver's vehicle, languages and wallet currency. One instance for the
 * whole app; clearData empties it once the trip is over.
 */
public class CurrentTrip {

    /**
     * Lives as long as the process; only clearData resets the trip's part.
     */
    private static CurrentTrip instance;

    /**
     * After clearData the numbers read 0 and the coordinates 0, 0. That is a real place, so a null
     * address or userId, not the numbers, tells that no trip is held.
     */
    private double totalDistance;
    private int totalTime;
    /**
     * The unit code as the trip reply gives it; getDistance is in this unit. 0 after clearData.
     */
    private int unit;
    private String userProfileImage;
    private String userFirstName;
    private String userLastName;
    private String userId;
    private String userPhone;
    private String srcAddress;
    private String destAddress;
    private double srcLatitude;
    private double srcLongitude;
    private double destLatitude;
    private double destLongitude;
    private String serviceTypeId;
    private String currency;
    private int isProviderAccepted;
    private int isProviderStatus;
    private String vehicleId;
    /**
     * Starts empty, not null, and clearData keeps it.
     */
    private ArrayList<String> speakingLanguages = new ArrayList<>();
    private String walletCurrencyCode;

    private CurrentTrip() {
    }

    /**
     * Only creation is synchronized; the getters and setters take no lock.
     */
    public static synchronized CurrentTrip getInstance() {
        if (instance == null) {
            instance = new CurrentTrip();
        }
        return instance;
    }

    /**
     * Distance driven so far, in the unit of getUnit.
     */
    public double getDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    /**
     * Minutes driven so far.
     */
    public int getTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public String getUserProfileImage() {
        return userProfileImage;
    }

    public void setUserProfileImage(String userProfileImage) {
        this.userProfileImage = userProfileImage;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getSrcAddress() {
        return srcAddress;
    }

    public void setSrcAddress(String srcAddress) {
        this.srcAddress = srcAddress;
    }

    public String getDestAddress() {
        return destAddress;
    }

    public void setDestAddress(String destAddress) {
        this.destAddress = destAddress;
    }

    public double getSrcLatitude() {
        return srcLatitude;
    }

    public double getSrcLongitude() {
        return srcLongitude;
    }

    /**
     * Latitude first: parseTrips passes element 0, then element 1 of the trip's location list.
     */
    public void setSrcLocation(double srcLatitude, double srcLongitude) {
        this.srcLatitude = srcLatitude;
        this.srcLongitude = srcLongitude;
    }

    public double getDestLatitude() {
        return destLatitude;
    }

    public double getDestLongitude() {
        return destLongitude;
    }

    public void setDestLocation(double destLatitude, double destLongitude) {
        this.destLatitude = destLatitude;
        this.destLongitude = destLongitude;
    }

    /**
     * The city type the rider asked for.
     */
    public String getServiceTypeId() {
        return serviceTypeId;
    }

    public void setServiceTypeId(String serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * 1 once the driver accepted the trip.
     */
    public int getIsProviderAccepted() {
        return isProviderAccepted;
    }

    public void setIsProviderAccepted(int isProviderAccepted) {
        this.isProviderAccepted = isProviderAccepted;
    }

    /**
     * How far the driver is with the trip, as the server counts it.
     */
    public int getIsProviderStatus() {
        return isProviderStatus;
    }

    public void setIsProviderStatus(int isProviderStatus) {
        this.isProviderStatus = isProviderStatus;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    /**
     * The list itself is handed out, not a copy, so a caller's changes change it here.
     */
    public ArrayList<String> getSpeakingLanguages() {
        return speakingLanguages;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show here, and null is stored as
     * given.
     */
    public void setSpeakingLanguages(ArrayList<String> speakingLanguages) {
        this.speakingLanguages = speakingLanguages;
    }

    public String getWalletCurrencyCode() {
        return walletCurrencyCode;
    }

    public void setWalletCurrencyCode(String walletCurrencyCode) {
        this.walletCurrencyCode = walletCurrencyCode;
    }

    /**
     * Forgets the finished trip: its rider, places, state, distance, time and unit. The driver's
     * own vehicle, languages and wallet currency stay, as they belong to the driver, not the trip.
     */
    public void clearData() {
        // Fields not reset here (vehicleId, speakingLanguages, walletCurrencyCode) survive. A new
        // field that belongs to the trip must be reset here too.
        totalDistance = 0;
        totalTime = 0;
        unit = 0;
        userProfileImage = null;
        userFirstName = null;
        userLastName = null;
        userId = null;
        userPhone = null;
        srcAddress = null;
        destAddress = null;
        srcLatitude = 0;
        srcLongitude = 0;
        destLatitude = 0;
        destLongitude = 0;
        serviceTypeId = null;
        currency = null;
        isProviderAccepted = 0;
        isProviderStatus = 0;
    }
}
