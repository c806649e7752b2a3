/*
 * Observable contract whose loadServiceTypes publishes a ServiceTypeListView state to observers.
 */
package com.jalnoria.eber.driver.provider.servicetype;

import com.jalnoria.eber.driver.provider.base.Observable;

public interface ServiceTypeContract extends Observable<ServiceTypeListView> {

  void loadServiceTypes();
}
