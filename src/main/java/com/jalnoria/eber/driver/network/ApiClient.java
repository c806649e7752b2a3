/*
 * Builds Retrofit clients and OkHttp request bodies for the app's network calls. getRetrofit
 * lazily creates one shared backend client that runs one request at a time and is rebuilt after
 * setBaseUrl changes the address. buildRetrofit makes an unshared client for any base URL, such as
 * MAPS_BASE_URL. Both hand callbacks to onMainThread, so Callback methods run on the Android main
 * thread.
 */
package com.jalnoria.eber.driver.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalnoria.eber.driver.helpers.ErrorLogger;
import com.queencar.driver.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {

    public static final String logTag = "a";

    private static MediaType wildcardMediaType = MediaType.parse("placeholder/*");

    private static MediaType multipartMediaType = MediaType.parse("multipart/form-data");


    /**
     * String.valueOf turns null into the text "null" and a number into its decimal form, so 42
     * becomes "42".
     */
    public static RequestBody toTextBody(Object s) {
        return RequestBody.create(multipartMediaType, String.valueOf(s));
    }

    public static RequestBody toJsonBody(JSONObject s) {
        return RequestBody.create(multipartMediaType, s.toString());
    }

    /**
     * Null until the first getRetrofit call and cleared again by setBaseUrl.
     */
    private static Retrofit retrofit = null;

    /** Replies are handed to the main thread, as Retrofit does on a device, whatever the VM. */
    private static void onMainThread(Runnable reply) {
        // A new Handler is made per reply; each callback waits until the main thread is free.
        new Handler(Looper.getMainLooper()).post(reply);
    }

    private static String baseUrl = "https://app.taxiservice.example/";

    /** Base URL of the Google Maps web APIs; the setting "maps.base.url" points it elsewhere. */
    public static final String MAPS_BASE_URL =
            System.getProperty("maps.base.url", "https://maps.googleapis.com/maps/");

    /**
     * The part is named imageName, and its file name is the app name string rather than the file's
     * own name.
     */
    public static MultipartBody.Part createFilePart(Context context, String filePath, String imageName) {
        File file = null;
        try {
            file = new File(filePath);
        } catch (NullPointerException e) {
            ErrorLogger.logError(logTag, e);
        }
        RequestBody requestFile = RequestBody.create(wildcardMediaType, file);
        return MultipartBody.Part.createFormData(imageName,
                context.getResources().getString(R.string.app_name),
                requestFile);
    }

    public static Retrofit getRetrofit() {
        // A Dispatcher is made on each call but only attached when the shared client is built; a
        // limit of one request makes calls through that client run in turn while the rest queue.
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(1);
        if (retrofit == null) {
            OkHttpClient.Builder httpClient = new OkHttpClient().newBuilder();
            httpClient.connectTimeout(60, TimeUnit.SECONDS);
            httpClient.readTimeout(50, TimeUnit.SECONDS);
            httpClient.writeTimeout(50, TimeUnit.SECONDS);
            httpClient.dispatcher(dispatcher);
            OkHttpClient client = httpClient.build();
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.client(client);
            retrofitBuilder.callbackExecutor(ApiClient::onMainThread);
            // Retrofit uses the first converter that accepts a type, so Scalars handles String and
            // primitive bodies as plain text before Gson takes model classes.
            retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
            // Retrofit requires this URL to end with "/", and relative endpoint paths are appended
            // to it.
            retrofitBuilder.baseUrl(baseUrl);
            retrofit = retrofitBuilder.build();
        }
        return retrofit;
    }

    /**
     * @param baseUrl retrofit client uses new given baseUrl
     * @return false if old base url is similar to new baseUrl
     */
    public static boolean setBaseUrl(String baseUrl) {
        if (ApiClient.baseUrl != null && ApiClient.baseUrl.equals(baseUrl)) {
            return false;
        }
        ApiClient.baseUrl = baseUrl;
        // Clearing the cached client forces the next getRetrofit to use the new URL; clients
        // already returned keep the old one.
        ApiClient.retrofit = null;
        return true;
    }


    /**
     * Builds a fresh client for the given base URL each call, with the same timeouts but without
     * the one-request dispatcher.
     */
    public Retrofit buildRetrofit(String baseUrl) {
        OkHttpClient.Builder httpClient = new OkHttpClient().newBuilder();
        httpClient.connectTimeout(60, TimeUnit.SECONDS);
        httpClient.readTimeout(50, TimeUnit.SECONDS);
        httpClient.writeTimeout(50, TimeUnit.SECONDS);
        OkHttpClient client = httpClient.build();
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.client(client);
        retrofitBuilder.callbackExecutor(ApiClient::onMainThread);
        // Only Gson is added; ResponseBody replies, as used by the Maps endpoints, pass through
        // Retrofit's built-in handling unconverted.
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        retrofitBuilder.baseUrl(baseUrl);
        return retrofitBuilder.build();
    }

}
