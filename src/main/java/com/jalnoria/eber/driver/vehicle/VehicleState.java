/*
 * Read-only view of one vehicle and its documents, as published by VehicleManager.
 */
package com.jalnoria.eber.driver.vehicle;

import com.jalnoria.eber.driver.models.Vehicle;
import com.jalnoria.eber.driver.models.datamodels.Document;

import java.util.List;

public interface VehicleState {

    Vehicle getVehicle();

    List<Document> getDocuments();
}
