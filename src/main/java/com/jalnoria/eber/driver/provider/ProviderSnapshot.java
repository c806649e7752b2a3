/*
 * Holds one merged view of a provider, its vehicles, the loaded flag and two document-upload
 * flags, and normalizes null inputs when they are read.
 */
package com.jalnoria.eber.driver.provider;

import com.jalnoria.eber.driver.models.Vehicle;
import com.jalnoria.eber.driver.models.datamodels.Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class ProviderSnapshot implements ProviderState {


    private final Provider provider;
    private final List<Vehicle> vehicles;
    private final boolean loaded;
    private final Boolean documentUploaded;
    private final Boolean vehicleDocumentUploaded;

    public ProviderSnapshot(Provider provider, List<Vehicle> vehicles, boolean loaded, Boolean documentUploaded, Boolean vehicleDocumentUploaded) {
        this.provider = provider;
        this.vehicles = vehicles;
        this.loaded = loaded;
        this.documentUploaded = documentUploaded;
        this.vehicleDocumentUploaded = vehicleDocumentUploaded;
    }

    @Override
    public Provider getProvider() {
        return provider;
    }

    @Override
    public List<Vehicle> getVehicles() {
        // A null list reads as a new empty list, so callers always get a list, but changes to that
        // empty list are not kept.
        return vehicles == null ? new ArrayList<>() : vehicles;
    }

    @Override
    public boolean isDocumentUploaded() {
        // A null flag reads as false.
        return Objects.equals(this.documentUploaded, true);
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean isVehicleDocumentUploaded() {
        return Objects.equals(this.vehicleDocumentUploaded, true);
    }

    @Override
    public Vehicle getSelectedVehicle() {
        // Returns the first vehicle in list order that is both approved and selected, or null when
        // none qualifies or the list is null.
        if (vehicles != null) {
            for (Vehicle vehicle : vehicles) {
                if (vehicle.isApproved() && vehicle.isSelected()) {
                    return vehicle;
                }
            }
        }
        return null;
    }
}
