/*
 * ArrayList of Vehicle whose Object-typed contains, indexOf, lastIndexOf and remove first check
 * for a Vehicle argument, then call typed helpers that reach ArrayList through super.
 */
package com.jalnoria.eber.driver.provider.vehicle;

import com.jalnoria.eber.driver.models.Vehicle;

import java.util.ArrayList;

public final class VehicleList extends ArrayList<Vehicle> implements VehicleListView {

	/**
	 * Null or non-Vehicle arguments return false here and -1 in the index methods, with no search.
	 */
	public final boolean contains(Object obj) {
		if (obj instanceof Vehicle) {
			return this.containsVehicle((Vehicle) obj);
		}
		return false;
	}

	public final int indexOf(Object obj) {
		if (obj instanceof Vehicle) {
			return this.indexOfVehicle((Vehicle) obj);
		}
		return -1;
	}

	public final int lastIndexOf(Object obj) {
		if (obj instanceof Vehicle) {
			return this.lastIndexOfVehicle((Vehicle) obj);
		}
		return -1;
	}

	public final boolean remove(Object obj) {
		if (obj instanceof Vehicle) {
			return this.removeVehicle((Vehicle) obj);
		}
		return false;
	}

	/**
	 * count calls super.size, so size does not loop back into itself.
	 */
	public final int size() {
		return this.count();
	}

	public boolean containsVehicle(Vehicle vehicle) {
		return super.contains(vehicle);
	}

	public int indexOfVehicle(Vehicle vehicle) {
		return super.indexOf(vehicle);
	}

	public int lastIndexOfVehicle(Vehicle vehicle) {
		return super.lastIndexOf(vehicle);
	}

	public boolean removeVehicle(Vehicle vehicle) {
		return super.remove(vehicle);
	}

	public int count() {
		return super.size();
	}
}
