/*
 * Loads the bank list for the stored country code as soon as the view model is built, and exposes
 * it with loading and error states as LiveEvent streams for a screen to observe. The constructor
 * starts the list empty, raises loading, then enqueues one Retrofit call. Its callback clears
 * loading and either posts the returned list or posts the something_wrong string resource as the
 * error. createBankListAdapter only wraps whatever list it is given in a BankAdapter.
 */
package com.jalnoria.eber.driver.ui.paycash;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.jalnoria.eber.driver.helpers.ErrorLogger;
import com.jalnoria.eber.driver.helpers.LiveEvent;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.models.BankModel;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ApiService;
import com.jalnoria.eber.driver.ui.adapter.BankAdapter;
import com.jalnoria.eber.driver.ui.main.MainViewModel;
import com.queencar.driver.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public final class BankListViewModel extends AndroidViewModel {
    private final Application application;
    private final LiveEvent<Boolean> loadingState;
    private final LiveEvent<Object> errorState;
    private final LiveEvent<List<BankModel>> bankList;

    public BankListViewModel(Application application) {
        super(application);
        this.application = application;
        this.loadingState = new LiveEvent<>();
        this.errorState = new LiveEvent<>();
        this.bankList = new LiveEvent<>();

            // Starts the list empty, so it holds a value before the request returns.
            bankList.setValue(new ArrayList<>());

        // Loading is raised before the call is enqueued, so observers see it before any callback
        // can clear it.
        loadingState.postValue(true);
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(this.application);

            String country = preferenceHelper.getCountryCode();

        // The call is asynchronous, so results arrive through postValue after the constructor has
        // returned.
        apiService.getBanks(country).enqueue(new Callback<List<BankModel>>() {
            @Override
            public void onResponse(Call<List<BankModel>> call, Response<List<BankModel>> res) {

                // Loading is cleared on every response, even an unsuccessful one. A failed HTTP
                // status leaves the list as it was and posts the same error as a failed call.
                getLoadingState().postValue(false);
                List<BankModel> list = res.body();
                if (res.isSuccessful()) {

                    // A successful response with a null body leaves the list unchanged and posts
                    // no error.
                    if (list != null) {
                        getBankList().postValue(list);
                    }
                } else {
                    errorState.postValue(R.string.something_wrong);
                }
            }

            @Override
            public void onFailure(Call<List<BankModel>> call, Throwable t) {

                ErrorLogger.logError(MainViewModel.class.getSimpleName(), t);
                loadingState.postValue(false);
                // errorState holds an Object, and here it carries an Integer string resource id
                // that observers must resolve to text.
                errorState.postValue(R.string.something_wrong);
            }
        });
    }

    public final LiveEvent<List<BankModel>> getBankList() {
        return this.bankList;
    }

    public final LiveEvent<Boolean> getLoadingState() {
        return this.loadingState;
    }

    public final LiveEvent<Object> getErrorState() {
        return this.errorState;
    }

    /**
     * A new adapter is built on each call, around the list exactly as passed in.
     */
    public final BankAdapter createBankListAdapter(List<BankModel> list) {

        return new BankAdapter(list);
    }
}
