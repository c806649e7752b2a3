/*
 * Declares the vehicle operations a driver's client can start: fetch one vehicle with its
 * documents, upload a document for it, edit it, or add a new one. Every method returns void, and
 * VehicleManager shows the result arriving later as a VehicleState through the Observable this
 * interface extends.
 */
package com.jalnoria.eber.driver.provider.vehiclemanager;

import com.jalnoria.eber.driver.provider.base.Observable;
import com.jalnoria.eber.driver.vehicle.VehicleState;

import okhttp3.MultipartBody;

import java.util.List;

public interface VehicleManagerContract extends Observable<VehicleState> {

    void requestVehicleDetail(String providerId, String token, String vehicleId);

    void uploadDocument(
            String providerId,
            String token,
            String vehicleId,
            String documentId,
            String uniqueCode,
            String expiredDate,
            MultipartBody.Part part);

    void updateVehicle(
            String providerId,
            String token,
            String vehicleId,
            String vehicleName,
            String plateNo,
            String model,
            String color,
            String passingYear,
            List<String> accessibility);

    /**
     * Takes the same fields as updateVehicle, except vehicleId.
     */
    void addVehicle(
            String providerId,
            String token,
            String vehicleName,
            String plateNo,
            String model,
            String color,
            String passingYear,
            List<String> accessibility);
}
