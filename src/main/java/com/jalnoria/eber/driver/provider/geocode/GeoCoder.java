/*
 * Starts an asynchronous reverse geocode. It builds a query holding a "lat,lng" pair and the
 * server key, and sends it through a Retrofit client on the maps base URL. The reply is handed to
 * GeoCoderCallback, which later calls onSuccess or onError.
 */
package com.jalnoria.eber.driver.provider.geocode;

import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;
import com.jalnoria.eber.driver.network.ResponseChecker;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.HashMap;
import java.util.Map;

public final class GeoCoder {

    public void reverseGeocode(String googleServerKey, double latitude, double longitude, Function1<? super GeoCodeState, Unit> onSuccess, Function1<? super String, Unit> onError) {
        final ResponseChecker responseChecker = ResponseChecker.getInstance();
        // Without a ResponseChecker nothing can parse the reply, so the method reports through
        // onError, if one was given, and sends no request.
        if (responseChecker == null) {
            if (onError != null)
                onError.invoke("parseContent is null");
            return;
        }
        final Map<String, String> query = new HashMap<>();
        // Uses Java's default double-to-string, so 12.5 and 77.25 give "12.5,77.25".
        query.put("latlng", latitude + "," + longitude);
        query.put("key", googleServerKey);
        // A new Retrofit instance is built for each call instead of using the shared getRetrofit
        // client.
        new ApiClient().buildRetrofit(ApiClient.MAPS_BASE_URL)
                .create(ApiService.class)
                .geocode(query).enqueue(new GeoCoderCallback(responseChecker,onSuccess,onError));
    }


}
