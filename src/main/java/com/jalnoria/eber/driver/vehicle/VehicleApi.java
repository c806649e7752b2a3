package com.jalnoria.eber.driver.vehicle;

import com.jalnoria.eber.driver.models.DataResponse;
import com.jalnoria.eber.driver.models.Vehicle;
import com.jalnoria.eber.driver.models.VehicleWithDocuments;
import com.jalnoria.eber.driver.models.datamodels.Document;

import h.w;

import j.q.k;
import j.q.n;
import j.q.p;

import java.util.List;

/**
 * Vehicle endpoints. Every call carries provider_id and token, and every response is wrapped in
 * DataResponse.
 */
public interface VehicleApi {

    /**
     * Returns the vehicle together with its documents. VehicleManager treats a reply with no
     * vehicle as an error.
     */
    @j.q.e_2
    @n("get_provider_vehicle_detail")
    j.b_2<DataResponse<VehicleWithDocuments>> getVehicleDetail(
            @j.q.c_2("provider_id") String providerId,
            @j.q.c_2("token") String token,
            @j.q.c_2("vehicle_id") String vehicleId);

    /**
     * Sends the document fields as separate parts next to the file part. The reply holds only the
     * one uploaded document.
     */
    @k
    @n("upload_vehicle_document")
    j.b_2<DataResponse<Document>> uploadVehicleDocument(
            @p("provider_id") String providerId,
            @p("token") String token,
            @p("vehicle_id") String vehicleId,
            @p("document_id") String documentId,
            @p("unique_code") String uniqueCode,
            @p("expired_date") String expiredDate,
            @p w.b_2 part);

    /**
     * The reply holds only the vehicle, so callers must keep the document list they already have.
     */
    @j.q.e_2
    @n("provider_update_vehicle_detail")
    j.b_2<DataResponse<Vehicle>> updateVehicleDetail(
            @j.q.c_2("provider_id") String providerId,
            @j.q.c_2("token") String token,
            @j.q.c_2("vehicle_id") String vehicleId,
            @j.q.c_2("vehicle_name") String vehicleName,
            @j.q.c_2("plate_no") String plateNo,
            @j.q.c_2("model") String model,
            @j.q.c_2("color") String color,
            @j.q.c_2("passing_year") String passingYear,
            @j.q.c_2("accessibility[]") List<String> accessibility);

    /**
     * Same reply shape as getVehicleDetail, so the same handling applies to both.
     */
    @j.q.e_2
    @n("provider_add_vehicle")
    j.b_2<DataResponse<VehicleWithDocuments>> addVehicle(
            @j.q.c_2("provider_id") String providerId,
            @j.q.c_2("token") String token,
            @j.q.c_2("vehicle_name") String vehicleName,
            @j.q.c_2("plate_no") String plateNo,
            @j.q.c_2("model") String model,
            @j.q.c_2("color") String color,
            @j.q.c_2("passing_year") String passingYear,
            @j.q.c_2("accessibility[]") List<String> accessibility);
}
