package com.jalnoria.eber.driver.models.singleton;

import java.util.ArrayList;

/**
 * What the app holds about the trip in progress: its rider, the distance and time reported by the
 * location updates, and the driver's vehicle, languages and wallet currency. One instance for the
 * whole app; clearData empties it once the trip is over.
 */
public class CurrentTrip {

    private static CurrentTrip instance;

    private double totalDistance;
    private int totalTime;
    private int unit;
    private String userProfileImage;
    private String userFirstName;
    private String userLastName;
    private String vehicleId;
    private ArrayList<String> speakingLanguages = new ArrayList<>();
    private String walletCurrencyCode;

    private CurrentTrip() {
    }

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

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public ArrayList<String> getSpeakingLanguages() {
        return speakingLanguages;
    }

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
     * Forgets the finished trip: its rider, distance, time and unit. The driver's own vehicle,
     * languages and wallet currency stay, as they belong to the driver, not the trip.
     */
    public void clearData() {
        totalDistance = 0;
        totalTime = 0;
        unit = 0;
        userProfileImage = null;
        userFirstName = null;
        userLastName = null;
    }
}
