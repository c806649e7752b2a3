/*
 * Fetches a driving route between two points from the Google Maps Directions API and turns it into
 * a polyline for the caller's map. drawRoute builds the query and sends it through a fresh client
 * from ApiClient.buildRetrofit. On a successful HTTP reply, it hands the raw body text to a
 * RouteParseTask. That task parses the JSON off the main thread with DirectionsJsonParser, then on
 * the main thread builds PolylineOptions from the "lat" and "lng" strings and reports them through
 * RouteCallback. Network failures, non-2xx replies and unreadable bodies end without a callback,
 * while a parse error still reaches the callback with null options.
 */
package com.jalnoria.eber.driver.directions;

import android.app.Activity;
import android.os.AsyncTask;

import androidx.core.content.res.ResourcesCompat;

import com.jalnoria.eber.driver.helpers.ErrorLogger;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;
import com.jalnoria.eber.driver.network.DirectionsJsonParser;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.queencar.driver.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DirectionsDrawer {

    private PreferenceHelper preferences;
    private RouteCallback callback;
    private Activity activity;
    /**
     * Replaced with a new parser on each background parse, so every task started by one drawer
     * writes this same field.
     */
    private DirectionsJsonParser parser;

    public DirectionsDrawer(Activity activity, RouteCallback callback) {
        this.callback = callback;
        this.activity = activity;
        preferences = PreferenceHelper.getInstance(activity);
    }

    /**
     * Does nothing, and never calls back, unless the line is visible and both points are non-null.
     * Points are sent as "lat,lng" using Java's double formatting, so 12.5 and 77.25 become
     * "12.5,77.25".
     */
    public void drawRoute(LatLng source, LatLng destination, boolean isLineVisible) {
        if (isLineVisible & destination != null & source != null) {
            String start = source.latitude + "," + source.longitude;
            String end = destination.latitude + "," + destination.longitude;
            HashMap<String, String> requestDirections = new HashMap<>();
            requestDirections.put("origin", start);
            requestDirections.put("destination", end);
            requestDirections.put("key", preferences.getGoogleKey());

            // A new client against MAPS_BASE_URL on every call, apart from the shared backend
            // client, so this request is not queued behind that client's one-request dispatcher.
            ApiService apiService = new ApiClient()
                    .buildRetrofit(ApiClient.MAPS_BASE_URL)
                    .create(ApiService.class);
            apiService.getDirections(requestDirections)
                    .enqueue(
                            new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(
                                        Call<ResponseBody> call,
                                        Response<ResponseBody> response) {
                                    // Non-2xx replies are dropped with no logging and no callback.
                                    if (response.isSuccessful()) {
                                        try {
                                            // Every task started here carries route id 7, so all
                                            // callbacks from drawRoute report 7.
                                            RouteParseTask parseTask = new RouteParseTask(7);
                                            // The whole body is read on the main thread, where
                                            // ApiClient delivers callbacks; a read error is
                                            // printed and no callback follows.
                                            parseTask.execute(
                                                    response.body().string());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(
                                        Call<ResponseBody> call,
                                        Throwable t) {
                                    ErrorLogger.logError(
                                            DirectionsDrawer.class.getSimpleName(), t
                                    );
                                }
                            });

        }
    }

    public class RouteParseTask
            extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        int routeId;

        public RouteParseTask(int routeId) {
            this.routeId = routeId;
        }

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                parser = new DirectionsJsonParser();
                routes = parser.parse(jObject);
            } catch (Exception e) {
                ErrorLogger.logError("PathDrawOnMap", e);
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            super.onPostExecute(result);
            ErrorLogger.logMessage("ROUTE", result + "");

            ArrayList<LatLng> points;

            // Remains null when there are no routes, and the callback then receives null.
            PolylineOptions lineOptions = null;


            // a failed parse yields no routes
            for (int i = 0, routeSize = result == null ? 0 : result.size(); i < routeSize; i++) {

                // Each route gets a new list and options object, so only the last route's options
                // survive the loop; with two routes, the second one is passed on.
                points = new ArrayList<>();
                lineOptions = new PolylineOptions();

                List<HashMap<String, String>> path = result.get(i);

                for (int j = 0, pathSize = path.size(); j < pathSize; j++) {
                    HashMap<String, String> point = path.get(j);

                    // Every point map needs "lat" and "lng" as decimal strings; a missing key
                    // passes null to parseDouble, which throws and skips the callback.
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);

                    points.add(position);
                }

                lineOptions.addAll(points);
                lineOptions.width(15);
                lineOptions.color(
                        ResourcesCompat.getColor(
                                activity.getResources(),
                                R.color.color_text_contrast,
                                null));
            }


            // The point list argument is always a new empty list; the points travel only inside
            // the options.
            callback.onRouteReady(lineOptions, new ArrayList<>(), routeId);
        }
    }

    /**
     * Called on the main thread, once per reply that reaches onPostExecute.
     */
    public interface RouteCallback {
        /**
         * call when route parsing is complete and route are ready to draw on map
         *
         * @param polylineOptions it contain points to draw route on map
         * @param routeId         route id for drawing more then 1 route for one time it help to identify which line for which drawline call
         */
        void onRouteReady(PolylineOptions polylineOptions, List<LatLng> latLngList, int routeId);
    }
}
