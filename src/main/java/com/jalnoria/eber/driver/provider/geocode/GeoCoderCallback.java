/*
 * Turns a raw geocode response into a GeoCodeState. The body is read as text, with a missing body
 * becoming "{}", and ResponseChecker.parseGeocode turns it into a map of named address parts. The
 * city is then chosen through a chain of fallbacks before onSuccess is called. An IOException
 * while reading, and any transport failure, go to onError; a null parse result calls neither.
 */
package com.jalnoria.eber.driver.provider.geocode;

import com.jalnoria.eber.driver.network.ResponseChecker;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import kotlin.jvm.functions.Function1;

import java.io.IOException;
import java.util.HashMap;

public final class GeoCoderCallback implements Callback<ResponseBody> {
    final ResponseChecker checker;
    /**
     * Raw Function1 types: onSuccess is invoked with a GeoCodeState and onError with a String, and
     * either may be null.
     */
    final Function1 onSuccess;
    final Function1 onError;

    GeoCoderCallback(ResponseChecker checker, Function1 onSuccess, Function1 onError) {
        this.checker = checker;
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            String bodyString = null;
            final ResponseBody resBody = response.body();
            if (resBody != null) {
                // OkHttp's string() reads the whole body and closes it, so the text is captured
                // once and reused below.
                bodyString = resBody.string();
            }
            if (bodyString == null) {
                // The "{}" substitute means parseGeocode always receives JSON object text, never
                // null.
                bodyString = "{}";
            }
            if (checker.parseGeocode(bodyString) != null) {
                HashMap<String, String> addressParts = checker.parseGeocode(bodyString);
                // When parsing yields null, the method returns without calling onSuccess or
                // onError.
                if (addressParts == null) {
                    return;
                }
                String countryName = addressParts.get("country");
                if (countryName == null) {
                    // A missing country becomes "", which is also the city's last fallback.
                    countryName = "";
                }
                String cityName = addressParts.get("administrative_area_level_1");
                String subAdminCity = addressParts.get("administrative_area_level_2");
                String locality = addressParts.get("locality");
                String address = addressParts.get("formatted_address");
                // city falls back from locality to the first and second admin levels, then the country
                if (locality != null) {
                    cityName = locality;
                }
                if (cityName == null) {
                    cityName = subAdminCity;
                }
                double latitude = 0.0;
                // For example, with no locality, no level 1 and a level 2 of "X", the city is "X";
                // with none of the three, the city is the country name, possibly "".
                cityName = cityName != null ? cityName : countryName;
                String latString = addressParts.get("lat");
                if (latString != null) {
                    // Missing lat or lng text leaves the coordinate at 0.0.
                    latitude = Double.parseDouble(latString);
                }
                double longitude = 0.0;
                String lngString = addressParts.get("lng");
                if (lngString != null) {
                    longitude = Double.parseDouble(lngString);
                }

                // subAdminCity and address fall back to "" when absent, so every string in the
                // result is non-null.
                GeoCodeState result = new GeoCodeState(countryName,
                        cityName,
                        subAdminCity != null ? subAdminCity : "",
                        address != null ? address : "",
                        latitude,
                        longitude);
                if (onSuccess != null)
                    onSuccess.invoke(result);
            }

        } catch (IOException e) {
            if (onError != null) {
                String localizedMessage = e.getLocalizedMessage();
                // Falls back to the literal "IOException" when the exception has no localized
                // message, so onError never receives null.
                onError.invoke((localizedMessage != null) ? localizedMessage : "IOException");
            }
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (onError != null) {
            String localizedMessage = t.getLocalizedMessage();
            // Transport failures report the throwable's localized message, or "onFailure" when
            // there is none.
            onError.invoke((localizedMessage != null) ? localizedMessage : "onFailure");
        }
    }
}
