/*
 * Keeps the driver's current vehicle and its documents as observable state, filling it from the
 * vehicle endpoints called through Retrofit. Each public method enqueues one request; on success
 * it builds a fresh VehicleInfo and hands it to setStateAndNotify, and on failure it passes the
 * message to notifyError. Fetching and adding share vehicleCallback, which requires a vehicle in
 * the response. Uploading and updating get back only part of the state, so they copy the rest from
 * getValue(), the previous state.
 */
package com.jalnoria.eber.driver.vehicle;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jalnoria.eber.driver.models.DataResponse;
import com.jalnoria.eber.driver.models.Vehicle;
import com.jalnoria.eber.driver.models.VehicleWithDocuments;
import com.jalnoria.eber.driver.models.datamodels.Document;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.provider.base.ObservableState;
import com.jalnoria.eber.driver.provider.base.callback.ContextCallback;
import com.jalnoria.eber.driver.provider.vehiclemanager.VehicleManagerContract;

import okhttp3.MultipartBody;

import java.util.ArrayList;
import java.util.List;

public final class VehicleManager extends ObservableState<VehicleState>
        implements VehicleManagerContract {

   /**
    * Shared by requestVehicleDetail and addVehicle, since both endpoints return a vehicle with its
    * document list.
    */
   private final ContextCallback<DataResponse<VehicleWithDocuments>>
           vehicleCallback;

   public VehicleManager(@NonNull final Context context) {
        super(context);
        vehicleCallback = new ContextCallback<DataResponse<VehicleWithDocuments>>(context) {

            @Override
            public void onSuccess(@NonNull final DataResponse<VehicleWithDocuments> body) {
                // Starts empty and takes only the non-null parts of the response, so a missing
                // document list gives an empty list rather than null.
                final VehicleInfo info = new VehicleInfo(null, new ArrayList<Document>());
                if (body.getData() != null && body.getData().getVehicle() != null)
                    info.setVehicle(body.getData().getVehicle());
                if (body.getData() != null && body.getData().getDocumentList() != null)
                    info.replaceDocuments(body.getData().getDocumentList());
                // A response without a vehicle is never published as state; it is routed to
                // onError, so observers receive "empty vehicle in response" as an error instead.
                if (info.getVehicle() != null)
                    setStateAndNotify(info);
                else if (info.getVehicle() == null)
                    onError("empty vehicle in response");
            }

            @Override
            public void onError(@NonNull final String message) {
                notifyError(message);
            }
        };
    }

    @Override
    public void requestVehicleDetail(@NonNull final String providerId,
                                     @NonNull final String token,
                                     @NonNull final String vehicleId) {
        // create is called on every request, and the response lands in the shared vehicleCallback.
        ApiClient.getRetrofit()
                .create(VehicleApi.class)
                .getVehicleDetail(providerId, token, vehicleId)
                .enqueue(vehicleCallback);
    }

    @Override
    public void uploadDocument(@NonNull final String providerId,
                               @NonNull final String token,
                               @NonNull final String vehicleId,
                               @NonNull final String documentId,
                               @NonNull final String uniqueCode,
                               @NonNull final String expiredDate,
                               final MultipartBody.Part part) {
        ApiClient.getRetrofit()
                .create(VehicleApi.class)
                .uploadVehicleDocument(providerId, token, vehicleId, documentId, uniqueCode, expiredDate, part)
                .enqueue(new ContextCallback<DataResponse<Document>>(getContext()) {

                    @Override
                    public void onSuccess(@NonNull final DataResponse<Document> body) {
                        // The upload response holds only the one document, so the vehicle and the
                        // other documents are taken from the current state.
                        final VehicleInfo info = new VehicleInfo(null,new ArrayList<Document>());
                        final VehicleState vState = VehicleManager.this.getValue();
                        if (vState != null && vState.getVehicle() != null)
                            info.setVehicle(vState.getVehicle());
                        // The uploaded document goes first, ahead of the kept ones. If the
                        // response has no document, the old entry with documentId is still skipped
                        // below, so the list shrinks by one.
                        if (body.getData() != null)
                            info.addDocument(body.getData());
                        // Keep the other documents, the uploaded one replaces its old entry
                        final VehicleState vehicleState = VehicleManager.this.getValue();
                        if (vehicleState != null && vehicleState.getDocuments() != null){
                            // Example: current documents A, B, C and an upload for B's id that
                            // returns B2 give B2, A, C. A document whose getId() is null never
                            // equals documentId, so it is kept.
                            for (Document document : vehicleState.getDocuments()){
                                if (!documentId.equals(document.getId()))
                                    info.addDocument(document);
                            }
                        }
                        // Published even when the previous state had no vehicle, unlike
                        // vehicleCallback, which rejects a missing vehicle.
                        setStateAndNotify(info);
                    }

                    @Override
                    public void onError(@NonNull final String message) {
                        notifyError(message);
                    }
                });
    }

    @Override
    public void updateVehicle(@NonNull final String providerId,
                              @NonNull final String token,
                              @NonNull final String vehicleId,
                              @NonNull final String vehicleName,
                              @NonNull final String plateNo,
                              @NonNull final String model,
                              @NonNull final String color,
                              @NonNull final String passingYear,
                              @NonNull final List<String> accessibility) {
        ApiClient.getRetrofit()
                .create(VehicleApi.class)
                .updateVehicleDetail(
                        providerId,
                        token,
                        vehicleId,
                        vehicleName,
                        plateNo,
                        model,
                        color,
                        passingYear,
                        accessibility)
                .enqueue(new ContextCallback<DataResponse<Vehicle>>(getContext()) {

                    @Override
                    public void onSuccess(@NonNull final DataResponse<Vehicle> body) {
                        // The update response has no documents, so the current list is copied in;
                        // replaceDocuments works here because the new VehicleInfo holds its own
                        // empty list, separate from the one being copied.
                        final VehicleInfo info = new VehicleInfo(null, new ArrayList<Document>());
                        final VehicleState vState = VehicleManager.this.getValue();
                        if ( vState != null && vState.getDocuments() != null)
                            info.replaceDocuments(vState.getDocuments());
                        // If the response has no data, the vehicle stays null, yet the state is
                        // still published with the "ACTION_VEHICLE_DID_UPDATE" argument.
                        if (body.getData() != null)
                            info.setVehicle(body.getData());
                        setStateAndNotify(info, "ACTION_VEHICLE_DID_UPDATE");
                    }

                    @Override
                    public void onError(@NonNull final String message) {
                        notifyError(message);
                    }
                });
    }

    @Override
    public void addVehicle(@NonNull final String providerId,
                           @NonNull final String token,
                           @NonNull final String vehicleName,
                           @NonNull final String plateNo,
                           @NonNull final String model,
                           @NonNull final String color,
                           @NonNull final String passingYear,
                           @NonNull final List<String> accessibility) {
        ApiClient.getRetrofit()
                .create(VehicleApi.class)
                .addVehicle(
                        providerId,
                        token,
                        vehicleName,
                        plateNo,
                        model,
                        color,
                        passingYear,
                        accessibility
                ).enqueue(new ContextCallback<DataResponse<VehicleWithDocuments>>(getContext()) {

            @Override
            public void onSuccess(@NonNull final DataResponse<VehicleWithDocuments> body) {
                // Success reuses vehicleCallback, so a new vehicle passes the same null check and
                // a fresh state is built from the response alone, while errors go straight to
                // notifyError.
                vehicleCallback.onSuccess(body);
            }

            @Override
            public void onError(@NonNull final String message) {
                notifyError(message);
            }
        });
    }
}
