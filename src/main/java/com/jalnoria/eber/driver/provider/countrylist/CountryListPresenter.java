/*
 * Fetches the country list from the server and publishes it as observable state. loadCountries
 * enqueues a request, and its callback wraps the returned list in a CountryListState and calls
 * setStateAndNotify. loadCountriesIfNeeded sends the request only while getValue is null. Errors
 * are shown as toasts and leave the state as it was.
 */
package com.jalnoria.eber.driver.provider.countrylist;

import android.content.Context;

import com.jalnoria.eber.driver.models.datamodels.Country;
import com.jalnoria.eber.driver.models.responsemodels.CountriesResponse;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.provider.base.ObservableState;
import com.jalnoria.eber.driver.provider.base.callback.ContextCallback;

import java.util.List;
import java.util.Objects;

public final class CountryListPresenter extends ObservableState<CountryListPresenter.CountryListState> {
    public final void loadCountries() {
        // Builds the service from the shared Retrofit instance on every call and enqueues it with
        // the single callback created in the constructor.
        ApiClient.getRetrofit()
                .create(CountriesApi.class)
                .fetchCountries().enqueue(callback);
    }

    public final void loadCountriesIfNeeded() {
        // Nothing tracks a request in flight, so each call made before a state exists enqueues
        // another request.
        if (getValue() == null)
            loadCountries();
    }

    /**
     * Built once in the constructor and reused by every request, so all responses go through the
     * same success and error handling.
     */
    private final ContextCallback<CountriesResponse> callback;

    public CountryListPresenter(final Context context) {
        super(context);
        this.callback = new ContextCallback<CountriesResponse>(context) {
            @Override
            public void onSuccess(CountriesResponse body) {
                List<Country> countries = body.getCountry();
                // A null list is dropped without notifying observers, so the previous state
                // remains.
                if (countries == null)
                    return;
                setStateAndNotify(new CountryListState(countries));
            }

            @Override
            public void onError(String message) {
                AppUtils.showToast(message,context);
            }
        };
    }

    public static final class CountryListState {
        private final List<Country> countries;

        @SuppressWarnings("unchecked")
        public CountryListState(List<? extends Country> countryList) {
            // The unchecked cast stores a list of a Country subtype as List<Country>; the
            // reference is kept as passed, so later changes to that list show through
            // getCountries.
            countries = (List<Country>) countryList;
        }

        public final List<Country> getCountries() {
            return countries;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other)
                return true;
            if (!(other instanceof CountryListState))
                return false;
            final CountryListState otherT = (CountryListState) other;

            // Equality follows the list's own equals, so two states holding equal lists compare
            // equal.
            return Objects.equals(this.countries, otherT.countries);
        }

        @Override
        public int hashCode() {
            return countries != null ? countries.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "State(countryList=" + countries + ")";
        }
    }
}
