/*
 * ArrayList of ServiceType whose Object-typed query and removal methods first check the argument's
 * type, then delegate to typed helpers that call ArrayList directly.
 */
package com.jalnoria.eber.driver.provider.servicetype;

import com.jalnoria.eber.driver.models.ServiceType;

import java.util.ArrayList;

public final class ServiceTypeList extends ArrayList<ServiceType> implements ServiceTypeListView {

	/**
	 * Anything that is not a ServiceType, including null, yields false without a search, even if
	 * the list holds a null element.
	 */
	public final boolean contains(Object obj) {
		if (obj instanceof ServiceType) {
			return this.containsType((ServiceType) obj);
		}
		return false;
	}

	/**
	 * Non-ServiceType arguments give -1, the same not-found value ArrayList itself uses.
	 */
	public final int indexOf(Object obj) {
		if (obj instanceof ServiceType) {
			return this.indexOfType((ServiceType) obj);
		}
		return -1;
	}

	public final int lastIndexOf(Object obj) {
		if (obj instanceof ServiceType) {
			return this.lastIndexOfType((ServiceType) obj);
		}
		return -1;
	}

	public final boolean remove(Object obj) {
		if (obj instanceof ServiceType) {
			return this.removeType((ServiceType) obj);
		}
		return false;
	}

	/**
	 * Goes through getSize to super.size; a call to this.size inside the helper would recurse.
	 */
	public final int size() {
		return this.getSize();
	}

	public int getSize() {
		return super.size();
	}

	public boolean containsType(ServiceType serviceType) {
		return super.contains(serviceType);
	}

	public int indexOfType(ServiceType serviceType) {
		return super.indexOf(serviceType);
	}

	public int lastIndexOfType(ServiceType serviceType) {
		return super.lastIndexOf(serviceType);
	}

	public boolean removeType(ServiceType serviceType) {
		return super.remove(serviceType);
	}
}
