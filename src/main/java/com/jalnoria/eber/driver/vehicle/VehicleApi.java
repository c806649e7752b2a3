/*
 * Retrofit interface for the four vehicle endpoints, where each method builds a Call that the
 * caller enqueues, with paths resolved against the base URL of the Retrofit instance that creates
 * it. Detail and add answer with the vehicle plus its documents, update answers with the vehicle
 * alone, and upload answers with a single document, which is why VehicleManager merges the last
 * two into its current state.
 */
package com.jalnoria.eber.driver.vehicle;

import com.jalnoria.eber.driver.models.DataResponse;
import com.jalnoria.eber.driver.models.Vehicle;
import com.jalnoria.eber.driver.models.VehicleWithDocuments;
import com.jalnoria.eber.driver.models.datamodels.Document;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import java.util.List;
import retrofit2.Call;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;

public interface VehicleApi {

    @FormUrlEncoded
    @POST("get_provider_vehicle_detail")
    Call<DataResponse<VehicleWithDocuments>> getVehicleDetail(
            @Field("provider_id") String providerId,
            @Field("token") String token,
            @Field("vehicle_id") String vehicleId);

    @Multipart
    @POST("upload_vehicle_document")
    Call<DataResponse<Document>> uploadVehicleDocument(
            @Part("provider_id") String providerId,
            @Part("token") String token,
            @Part("vehicle_id") String vehicleId,
            @Part("document_id") String documentId,
            @Part("unique_code") String uniqueCode,
            @Part("expired_date") String expiredDate,
            @Part MultipartBody.Part part);

    /**
     * Retrofit repeats an Iterable field once per element, so accessibility ["a","b"] is sent as
     * accessibility[]=a&accessibility[]=b, and an empty list sends no such field.
     */
    @FormUrlEncoded
    @POST("provider_update_vehicle_detail")
    Call<DataResponse<Vehicle>> updateVehicleDetail(
            @Field("provider_id") String providerId,
            @Field("token") String token,
            @Field("vehicle_id") String vehicleId,
            @Field("vehicle_name") String vehicleName,
            @Field("plate_no") String plateNo,
            @Field("model") String model,
            @Field("color") String color,
            @Field("passing_year") String passingYear,
            @Field("accessibility[]") List<String> accessibility);

    @FormUrlEncoded
    @POST("provider_add_vehicle")
    Call<DataResponse<VehicleWithDocuments>> addVehicle(
            @Field("provider_id") String providerId,
            @Field("token") String token,
            @Field("vehicle_name") String vehicleName,
            @Field("plate_no") String plateNo,
            @Field("model") String model,
            @Field("color") String color,
            @Field("passing_year") String passingYear,
            @Field("accessibility[]") List<String> accessibility);
}
