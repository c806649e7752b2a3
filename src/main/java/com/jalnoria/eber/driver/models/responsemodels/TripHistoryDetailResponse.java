/*
 * Detailed view of one past trip: status fields, the trip, its service type, the user and the
 * recorded path between trip start and trip end, all bound by Gson from their JSON keys.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import com.jalnoria.eber.driver.models.datamodels.CityType;
import com.jalnoria.eber.driver.models.datamodels.Trip;
import com.jalnoria.eber.driver.models.datamodels.User;

import java.util.List;

public class TripHistoryDetailResponse {

	@SerializedName("success")
	private boolean success;
	@SerializedName("message")
	private String message;
	@SerializedName("error_code")
	private int errorCode;
	@SerializedName("trip")
	private Trip trip;
	@SerializedName("tripservice")
	private CityType tripService;
	@SerializedName("user")
	private User user;
	/**
	 * Each inner list is one point given as raw doubles. The outer order is the order the server
	 * sent the points.
	 */
	@SerializedName("startTripToEndTripLocations")
	private List<List<Double>> startTripToEndTripLocations;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(final boolean success) {
		this.success = success;
	}


	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(final int errorCode) {
		this.errorCode = errorCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(final String message) {
		this.message = message;
	}

	/**
	 * Trip, user and tripService can each be null when their key is missing from the JSON.
	 */
	public Trip getTrip() {
		return trip;
	}

	public void setTrip(final Trip trip) {
		this.trip = trip;
	}

	public User getUser() {
		return user;
	}

	public void setUser(final User user) {
		this.user = user;
	}

	/**
	 * There is no matching setter, so tripService is fixed once parsing finishes.
	 */
	public CityType getTripService() {
		return tripService;
	}

	public List<List<Double>> getStartTripToEndTripLocations() {
		return startTripToEndTripLocations;
	}
}
