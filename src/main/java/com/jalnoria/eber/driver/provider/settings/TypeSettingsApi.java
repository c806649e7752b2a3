/*
 * Declares Retrofit calls that read a provider's per-type boolean settings by token and patch one
 * setting with a JSON body. Both calls return the settings as a String-to-Boolean map inside
 * DataResponse. UpdateSettingsParams is the request body, serialized by Gson under the names in
 * its SerializedName annotations.
 */
package com.jalnoria.eber.driver.provider.settings;

import com.jalnoria.eber.driver.models.DataResponse;
import com.google.gson.annotations.SerializedName;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.Path;
import retrofit2.Call;
import retrofit2.http.Body;

import java.util.Map;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public interface TypeSettingsApi {

  @GET("get_provider_type_settings/{token}")
  Call<DataResponse<Map<String, Boolean>>> getProviderTypeSettings(@Path("token") String token);

  @Headers("Content-Type: application/json")
  @PATCH("update_provider_type_settings")
  Call<DataResponse<Map<String, Boolean>>> updateProviderTypeSettings(@Body UpdateSettingsParams params);


  final class UpdateSettingsParams {
    @SerializedName("token")
    private final String token;

    @SerializedName("type_id")
    private final String typeId;

    @SerializedName("value")
    private final boolean value;

    /**
     * token and typeId must be non-null; value is a primitive boolean and has no null case.
     */
    public UpdateSettingsParams(String token, String typeId, boolean value) {
      Intrinsics.checkNotNullParameter(token, "token");
      Intrinsics.checkNotNullParameter(typeId, "type_id");

      this.token = token;
      this.typeId = typeId;
      this.value = value;
    }

    /**
     * Equal when it is the same instance, or when token, typeId and value all match.
     */
    public boolean equals(Object other) {
      if (this != other) {
        if (other instanceof UpdateSettingsParams) {
          UpdateSettingsParams params = (UpdateSettingsParams) other;
          if (Objects.equals(this.token, params.token) && Objects.equals(this.typeId, params.typeId) && this.value == params.value) {
            return true;
          }
        }

        return false;
      } else {
        return true;
      }
    }

    /**
     * Uses the 31 multiplier: with token hash t, typeId hash h and value true the result is (t *
     * 31 + h) * 31 + 1, and a null field contributes 0.
     */
    public int hashCode() {
      String field = this.token;
      int typeIdHash = 0;
      int tokenHash;
      if (field != null) {
        tokenHash = field.hashCode();
      } else {
        tokenHash = 0;
      }

      int partial = tokenHash * 31;
      field = this.typeId;
      if (field != null) {
        typeIdHash = field.hashCode();
      }

      int result = (partial + typeIdHash) * 31;
      int valueHash = this.value ? 1 : 0;

      return result + valueHash;
    }

    public String toString() {
      return "UpdateSettingsParams(token=" + this.token + ", type_id=" + this.typeId + ", value=" + this.value + ")";
    }
  }
}
