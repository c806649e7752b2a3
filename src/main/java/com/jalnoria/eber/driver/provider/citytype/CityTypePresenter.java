/*
 * Fetches city types from the server and publishes each outcome to its subscribers as a
 * CityTypeState. requestCityTypes enqueues the call with one shared callback. A complete response
 * becomes a list state with both flags false, and a response missing any part is turned into an
 * error. Error codes 1001 and 1002 become an empty list state with one flag set; any other error
 * code reaches subscribers through notifyError.
 */
package com.jalnoria.eber.driver.provider.citytype;

import android.content.Context;

import com.jalnoria.eber.driver.models.datamodels.CityDetail;
import com.jalnoria.eber.driver.models.datamodels.CityType;
import com.jalnoria.eber.driver.models.responsemodels.TypesResponse;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.provider.base.ObservableState;
import com.jalnoria.eber.driver.provider.base.callback.ErrorCodeCallback;

import java.util.ArrayList;
import java.util.List;

public final class CityTypePresenter extends ObservableState<CityTypeState> implements CityTypeView {
    /**
     * One callback object serves every request, so each result updates the same shared state when
     * it comes back.
     */
    private final ErrorCodeCallback<TypesResponse> typesCallback;

    public CityTypePresenter(Context context) {
        super(context);
        this.typesCallback = new ErrorCodeCallback<TypesResponse>(context) {
            @Override
            public void onSuccess(TypesResponse body) {
                // These checks report the error and return, so no list state holding a null field
                // is published.
                if (body.getCityTypes() == null) {
                    // This calls the onError below with 991, which is neither 1001 nor 1002, so
                    // subscribers receive the message through notifyError.
                    onError("no cityTypes in response", 991);
                    return;
                }
                if (body.getCityDetail() == null) {
                    onError("no cityDetail in response", 991);
                    return;
                }
                if (body.getCurrency() == null) {
                    onError("no currency in response", 991);
                    return;
                }
                List<CityType> cityTypes = body.getCityTypes();
                CityDetail cityDetail = body.getCityDetail();
                String currency = body.getCurrency();
                CityTypePresenter.this.setStateAndNotify(
                        new CityTypeListState(cityTypes, cityDetail, currency, false, false));
            }

            @Override
            public void onError(String message, int code) {
                // 1001: no business in the country, 1002: no business in the city
                if (code != 1001 && code != 1002) {
                    CityTypePresenter.this.notifyError(message);
                } else {
                    ArrayList<CityType> cityTypes = new ArrayList<>();
                    // The currency from the previously published state is carried over, falling
                    // back to an empty string when there is no state yet or it has no currency.
                    CityTypeState state = CityTypePresenter.this.getValue();
                    String currency;
                    if (state == null || (currency = state.getCurrency()) == null) {
                        currency = "";
                    }
                    // For example, code 1002 gives an empty list, a null city detail,
                    // isNoBusinessCountry false and isNoBusinessInCity true.
                    CityTypePresenter.this.setStateAndNotify(
                            new CityTypeListState(cityTypes, null, currency, code == 1001, code == 1002));
                }
            }
        };
    }

    @Override
    public void requestCityTypes(String providerId, String token, String countryName, String cityName, String subAdminCity, double latitude, double longitude) {
        // The call runs asynchronously; its result reaches subscribers only through typesCallback.
        ApiClient.getRetrofit().create(CityTypeApi.class).fetchCityTypes(providerId, token, countryName, cityName, subAdminCity, latitude, longitude).enqueue(this.typesCallback);
    }
}
