/*
 * Holds one page-count value and a list of trip history entries, nested under the data key of
 * TripHistoryResponse.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import com.jalnoria.eber.driver.models.datamodels.TripHistory;

import java.util.List;

public class DataHistory {
	@SerializedName("pages")
	private Integer pages;
	@SerializedName("trips")
	private List<TripHistory> trips;

	public Integer getPages() {
		return this.pages;
	}

	public List<TripHistory> getTrips() {
		return this.trips;
	}

	public void setPages(Integer pages) {
		this.pages = pages;
	}

	public void setTrips(List<TripHistory> trips) {
		this.trips = trips;
	}

	/**
	 * Concatenates pages with the list's own string form, so a null list prints as "null".
	 */
	@Override
	public String toString() {
		return "DataHistory{" +
				"pages=" + pages +
				", trips=" + trips +
				'}';
	}
}
