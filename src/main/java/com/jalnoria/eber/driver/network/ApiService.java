/*
 * Declares the app's HTTP endpoints, which Retrofit turns into Call objects on whichever client
 * creates the interface. Paths are relative, so backend endpoints resolve against ApiClient's
 * shared base URL. The three "api/.../json" Maps endpoints resolve against MAPS_BASE_URL when the
 * interface comes from buildRetrofit. Most backend calls post a prebuilt RequestBody under a JSON
 * Content-Type header; others send form fields, multipart parts, query strings or a path value.
 * Maps calls return ResponseBody, so callers read and parse the raw JSON themselves, as
 * DirectionsDrawer does.
 */
package com.jalnoria.eber.driver.network;

import com.jalnoria.eber.driver.models.BankModel;
import com.jalnoria.eber.driver.models.datamodels.Document;
import com.jalnoria.eber.driver.models.datamodels.TwilioAccessTokenResponse;
import com.jalnoria.eber.driver.models.responsemodels.BlockInfoResponse;
import com.jalnoria.eber.driver.models.responsemodels.CancellationLimitsResponse;
import com.jalnoria.eber.driver.models.responsemodels.CitiesResponse;
import com.jalnoria.eber.driver.models.responsemodels.DocumentResponse;
import com.jalnoria.eber.driver.models.responsemodels.EarningResponse;
import com.jalnoria.eber.driver.models.responsemodels.HeatMapResponse;
import com.jalnoria.eber.driver.models.responsemodels.InvoiceResponse;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.models.responsemodels.ProviderDataResponse;
import com.jalnoria.eber.driver.models.responsemodels.ProviderLocationResponse;
import com.jalnoria.eber.driver.models.responsemodels.TripHistoryDetailResponse;
import com.jalnoria.eber.driver.models.responsemodels.TripHistoryResponse;
import com.jalnoria.eber.driver.models.responsemodels.TripPathResponse;
import com.jalnoria.eber.driver.models.responsemodels.TripStatusResponse;
import com.jalnoria.eber.driver.models.responsemodels.TripsResponse;
import com.jalnoria.eber.driver.models.responsemodels.UseScratchResponse;
import com.jalnoria.eber.driver.models.responsemodels.VerificationCheckResponse;
import com.jalnoria.eber.driver.models.responsemodels.VerificationResponse;
import com.jalnoria.eber.driver.models.responsemodels.VerificationSendResponse;
import com.jalnoria.eber.driver.models.responsemodels.black_list.BlackList;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiService {

    /**
     * Retrofit sends the declared Content-Type in place of the body's own media type, so a body
     * from ApiClient.toJsonBody goes out as JSON. The "v2/" login differs from the next one only
     * by its path; both replies decode to ProviderDataResponse.
     */
    @POST("v2/providerslogin")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ProviderDataResponse> loginV2(@Body RequestBody jsonObject);

    @POST("providerslogin")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ProviderDataResponse> login(@Body RequestBody jsonString);

    /**
     * picture becomes one file part, such as one from ApiClient.createFilePart; each dataPart key
     * names a further part whose content is its RequestBody.
     */
    @POST("providerupdatedetail")
    @Multipart
    Call<ProviderDataResponse> updateProfile(
            @Part MultipartBody.Part picture, @PartMap Map<String, RequestBody> dataPart);

    /**
     * A null identity leaves the query parameter out of the URL.
     */
    @GET("twilio/accessToken")
    Call<TwilioAccessTokenResponse> getTwilioAccessToken(@Query("identity") String identity);

    @GET("check_unblock")
    Call<BlockInfoResponse> checkUnblock(
            @Query("id") String providerId,
            @Query("type") String type
    );

    /**
     * Fields go in a form-encoded body and null values are skipped; the ResponseBody reply is
     * returned without conversion.
     */
    @POST("update_provider_version")
    @FormUrlEncoded
    Call<ResponseBody> updateProviderVersion(
            @Field("token") String accessToken,
            @Field("app_version") String appVersion,
            @Field("device_type") String deviceType
    );

    /**
     * Same form encoding; all four values arrive as named fields, and a null one is omitted.
     */
    @POST("verification-check")
    @FormUrlEncoded
    Call<VerificationCheckResponse> checkVerification(
            @Field("number") String number,
            @Field("action") String action,
            @Field("method") String method,
            @Field("secret") String secret
    );

    @POST("verification-send")
    @FormUrlEncoded
    Call<VerificationSendResponse> sendVerification(
            @Field("number") String number,
            @Field("action") String action,
            @Field("method") String method,
            @Field("language") String language,
            @Field("applicationHash") String applicationHash);

    /**
     * Resolves against whichever base URL built this interface, and the raw JSON comes back as
     * ResponseBody.
     */
    @GET("api/distancematrix/json")
    Call<ResponseBody> getDistanceMatrix(@QueryMap Map<String, String> options);

    /**
     * Annotation order does not matter; the header still overrides the body's media type.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("citilist_selectedcountry")
    Call<CitiesResponse> getCities(@Body RequestBody jsonString);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("getproviderinvoice")
    Call<InvoiceResponse> getProviderInvoice(@Body RequestBody jsonString);

    /**
     * Same multipart shape as updateProfile, but the reply is decoded straight into the Document
     * model.
     */
    @Multipart
    @POST("uploaddocument")
    Call<Document> uploadDocument(
            @Part MultipartBody.Part data,
            @PartMap Map<String, RequestBody> dataPart);

    /**
     * country is URL-encoded into the path, so a space becomes %20, and the JSON array reply
     * decodes to a list.
     */
    @GET("banks/{country}")
    Call<List<BankModel>> getBanks(@Path("country") String country);

    /**
     * Both values are sent as query parameters; null ones are dropped.
     */
    @GET("get_cancellation_limits")
    Call<CancellationLimitsResponse> getCancellationLimits(
            @Query("tripId") String tripId,
            @Query("type") String type
    );

    /**
     * Each map entry becomes a query parameter, so the map DirectionsDrawer builds yields origin,
     * destination and key; with the client from buildRetrofit the path sits under MAPS_BASE_URL.
     */
    @GET("api/directions/json")
    Call<ResponseBody> getDirections(@QueryMap Map<String, String> options);

    @POST("provider_update_password")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<IsSuccessResponse> updatePassword(@Body RequestBody jsonString);

    /**
     * Registration uses the same multipart shape as updateProfile and decodes to the same
     * ProviderDataResponse as login.
     */
    @Multipart
    @POST("providerregister")
    Call<ProviderDataResponse> registerProvider(
            @Part MultipartBody.Part data,
            @PartMap Map<String, RequestBody> dataPart);

    @POST("provider_location")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<ProviderLocationResponse> updateLocation(@Body RequestBody jsonString);

    @POST("togglestate")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<IsSuccessResponse> toggleState(@Body RequestBody jsonString);

    /**
     * Like the other Maps calls, the reply is the raw JSON body.
     */
    @GET("api/geocode/json")
    Call<ResponseBody> geocode(@QueryMap Map<String, String> options);

    @POST("getgooglemappath")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<TripPathResponse> getGoogleMapPath(@Body RequestBody jsonString);

    @POST("completetrip")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<IsSuccessResponse> completeTrip(@Body RequestBody jsonString);

    /**
     * setTripStatus and getTripStatus both decode to TripStatusResponse, so one model covers both
     * replies.
     */
    @POST("settripstatus")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<TripStatusResponse> setTripStatus(@Body RequestBody jsonString);

    @POST("forgotpassword")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<IsSuccessResponse> forgotPassword(@Body RequestBody jsonString);

    @POST("providerlogout")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<IsSuccessResponse> logout(@Body RequestBody jsonString);

    /**
     * Weekly and daily earnings differ only by path and share EarningResponse.
     */
    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("get_provider_weekly_earning_detail")
    Call<EarningResponse> getWeeklyEarnings(@Body RequestBody jsonString);

    @Headers("Content-Type:application/json;charset=UTF-8")
    @POST("get_provider_daily_earning_detail")
    Call<EarningResponse> getDailyEarnings(@Body RequestBody jsonString);

    @POST("providergettripstatus")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<TripStatusResponse> getTripStatus(@Body RequestBody jsonString);

    /**
     * The history list and the single-trip detail use separate response models.
     */
    @POST("providerhistory")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<TripHistoryResponse> getTripHistory(@Body RequestBody jsonString);

    @POST("providertripdetail")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<TripHistoryDetailResponse> getTripHistoryDetail(@Body RequestBody jsonString);

    @POST("respondstrip")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<IsSuccessResponse> respondToTrip(@Body RequestBody jsonString);

    @POST("providergiverating")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<IsSuccessResponse> giveRating(@Body RequestBody jsonString);

    @POST("setgooglemappath")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<IsSuccessResponse> setGoogleMapPath(@Body RequestBody jsonString);

    @POST("provider_heat_map")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<HeatMapResponse> getHeatMap(@Body RequestBody jsonObject);

    /**
     * Declares application/json with no charset, unlike the other JSON posts here.
     */
    @POST("use_scratch")
    @Headers("Content-Type: application/json")
    Call<UseScratchResponse> useScratch(@Body RequestBody jsonObject);

    @POST("provider_submit_invoice")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<IsSuccessResponse> submitInvoice(@Body RequestBody jsonObject);

    @POST("gettrips")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<TripsResponse> getTrips(@Body RequestBody jsonObject);

    @POST("getproviderdocument")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<DocumentResponse> getProviderDocuments(@Body RequestBody jsonObject);

    @POST("get_app_blacklist")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<BlackList> getBlackList(@Body RequestBody jsonObject);

    /**
     * Decodes to the shared IsSuccessResponse used by many of these posts.
     */
    @POST("check_destination")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<IsSuccessResponse> checkDestination(@Body RequestBody jsonObject);

    @POST("pay_payment")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<IsSuccessResponse> payPayment(@Body RequestBody jsonObject);

    @POST("tripcancelbyprovider")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<IsSuccessResponse> cancelTripByProvider(@Body RequestBody jsonObject);

    /**
     * Returns VerificationResponse, a type no other endpoint here uses.
     */
    @POST("check_provider_registered")
    @Headers("Content-Type:application/json;charset=UTF-8")
    Call<VerificationResponse> checkProviderRegistered(@Body RequestBody jsonObject);
}
