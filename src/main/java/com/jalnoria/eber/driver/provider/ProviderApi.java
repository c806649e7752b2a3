/*
 * Declares the Retrofit endpoints that read a provider's profile and change its city, each sending
 * the provider id and session token as form fields. ProviderInfoResponse is the Gson-bound body of
 * the info call; it exposes success and the error code through IDataResponse and carries the
 * provider plus two document-upload flags. ProviderInfoPresenter uses both calls.
 */
package com.jalnoria.eber.driver.provider;

import com.jalnoria.eber.driver.models.DataResponse;
import com.jalnoria.eber.driver.models.IDataResponse;
import com.jalnoria.eber.driver.models.datamodels.Provider;
import com.google.gson.annotations.SerializedName;

import retrofit2.http.PATCH;
import retrofit2.http.POST;

import java.util.Objects;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;

/**
 * Provider endpoints; get_provider_info is a POST, update_provider_city a PATCH.
 */
public interface ProviderApi {

    @FormUrlEncoded
    @POST("get_provider_info")
    Call<ProviderInfoResponse> getProviderInfo(
            @Field("provider_id") String providerId,
            @Field("token") String token
    );

    @FormUrlEncoded
    @PATCH("update_provider_city")
    Call<DataResponse<Provider>> updateProviderCity(
            @Field("provider_id") String providerId,
            @Field("token") String token,
            @Field("city_id") String cityId
    );

    /**
     * All fields are boxed, so keys absent from the JSON stay null, and the getters and
     * IDataResponse methods decide how a null is read.
     */
    final class ProviderInfoResponse implements IDataResponse {
        @SerializedName("success")
        private Boolean success;
        @SerializedName("error_code")
        private Integer errorCode;
        @SerializedName("provider")
        private Provider provider;
        @SerializedName("is_document_uploaded")
        private Boolean documentUploaded;
        @SerializedName("is_vehicle_document_uploaded")
        private Boolean vehicleDocumentUploaded;

        public final Provider getProvider() {
            return provider;
        }

        /**
         * Returns the raw Boolean, so a missing flag is null here; ProviderSnapshot later reads
         * null as false.
         */
        public final Boolean isDocumentUploaded() {
            return documentUploaded;
        }

        public final Boolean isVehicleDocumentUploaded() {
            return vehicleDocumentUploaded;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ProviderInfoResponse)) {
                return false;
            }

            final ProviderInfoResponse response = (ProviderInfoResponse) other;
            return Objects.equals(success, response.success)
                    && Objects.equals(errorCode, response.errorCode)
                    && Objects.equals(provider, response.provider)
                    && Objects.equals(documentUploaded, response.documentUploaded)
                    && Objects.equals(vehicleDocumentUploaded, response.vehicleDocumentUploaded);
        }

        @Override
        public int getErrorCode() {
            // A missing error_code is reported as 0.
            return errorCode != null ? errorCode.intValue() : 0;
        }

        @Override
        public int hashCode() {
            // Folds the five fields in declaration order with multiplier 31, null counting as 0,
            // matching the same five fields that equals compares.
            int result = success != null ? success.hashCode() : 0;
            result = 31 * result + (errorCode != null ? errorCode.hashCode() : 0);
            result = 31 * result + (provider != null ? provider.hashCode() : 0);
            result = 31 * result + (documentUploaded != null ? documentUploaded.hashCode() : 0);
            result = 31 * result + (vehicleDocumentUploaded != null ? vehicleDocumentUploaded.hashCode() : 0);
            return result;
        }

        @Override
        public boolean isSuccess() {
            // Only an explicit true counts as success, and a null or false success field both give
            // false.
            return Objects.equals(success, Boolean.valueOf(true));
        }

        @Override
        public String toString() {
            return "Response(success=" + success + ", error_code=" + errorCode + ", provider=" + provider
                    + ", is_document_uploaded=" + documentUploaded
                    + ", is_vehicle_document_uploaded=" + vehicleDocumentUploaded + ")";
        }
    }
}
