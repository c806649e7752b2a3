/*
 * Read-only view of provider data that ProviderSnapshot implements and ProviderPresenter publishes
 * to observers.
 */
package com.jalnoria.eber.driver.provider;

import com.jalnoria.eber.driver.models.Vehicle;
import com.jalnoria.eber.driver.models.datamodels.Provider;

import java.util.List;

public interface ProviderState {

    Provider getProvider();

    List<Vehicle> getVehicles();

    boolean isDocumentUploaded();

    boolean isLoaded();

    Vehicle getSelectedVehicle();

    boolean isVehicleDocumentUploaded();
}
