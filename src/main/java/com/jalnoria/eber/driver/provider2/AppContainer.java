/*
 * Builds one instance of each app-wide presenter and loader from a Context and hands them out
 * through getters. The constructor also prepares lists of fallback server URLs keyed by short
 * strings and sets the API base URL from saved preferences. It then subscribes to the remote
 * config loader, so that each config state the loader delivers updates the response checker,
 * switches and saves the base URL, and reloads the country list. releaseResources drops the values
 * of six of the stores while the container itself stays usable.
 */
package com.jalnoria.eber.driver.provider2;

import android.content.Context;

import com.jalnoria.eber.driver.helpers.AppUtils;
import com.jalnoria.eber.driver.helpers.PreferenceHelper;
import com.jalnoria.eber.driver.network.ApiClient;
import com.jalnoria.eber.driver.network.ResponseChecker;
import com.jalnoria.eber.driver.provider.base.Subscriber;
import com.jalnoria.eber.driver.provider.citytype.CityTypePresenter;
import com.jalnoria.eber.driver.provider.citytype.CityTypeView;
import com.jalnoria.eber.driver.country.RemoteConfigLoader;
import com.jalnoria.eber.driver.provider.countrylist.CountryListPresenter;
import com.jalnoria.eber.driver.provider.geocode.GeoCoder;
import com.jalnoria.eber.driver.provider.ProviderInfoPresenter;
import com.jalnoria.eber.driver.provider.ProviderPresenter;
import com.jalnoria.eber.driver.notification.NotificationTopicsLoader;
import com.jalnoria.eber.driver.provider.servicetype.ServiceTypeContract;
import com.jalnoria.eber.driver.provider.servicetype.ServiceTypePresenter;
import com.jalnoria.eber.driver.provider.settings.TypeSettingsContract;
import com.jalnoria.eber.driver.provider.settings.TypeSettingsPresenter;
import com.jalnoria.eber.driver.provider.vehicle.VehicleContract;
import com.jalnoria.eber.driver.provider.vehicle.VehiclePresenter;
import com.jalnoria.eber.driver.vehicle.VehicleManager;
import com.jalnoria.eber.driver.provider.vehiclemanager.VehicleManagerContract;

import java.util.ArrayList;
import java.util.Collections;

public final class AppContainer {
    private final ProviderPresenter providerStore;
    private final TypeSettingsContract settingsStore;
    private final ServiceTypeContract serviceTypeStore;
    private final NotificationTopicsLoader pushManager;
    private final VehicleContract vehicleProvider;
    private final VehicleManagerContract vehicleManager;
    private final GeoCoder geoCodeStore;
    private final CountryListPresenter countryListPresenter;
    private final RemoteConfigLoader remoteConfigLoader;
    private final CityTypeView cityTypeView;

    /**
     * Only values held by these six are dropped; geoCodeStore, countryListPresenter,
     * remoteConfigLoader and pushManager are left as they are.
     */
    public final void releaseResources() {
        providerStore.clear();
        settingsStore.clear();
        serviceTypeStore.clear();
        cityTypeView.clear();
        vehicleProvider.clear();
        vehicleManager.clear();
    }

    public final CityTypeView getCityTypeStore() {
        return cityTypeView;
    }

    public final CountryListPresenter getCountryListPresenter() {
        return countryListPresenter;
    }

    public final RemoteConfigLoader getRemoteConfigLoader() {
        return remoteConfigLoader;
    }

    public final GeoCoder getGeoCodeStore() {
        return geoCodeStore;
    }

    public final ProviderPresenter getProviderStore() {
        return providerStore;
    }

    public final TypeSettingsContract getSettingsStore() {
        return settingsStore;
    }

    public final ServiceTypeContract getServiceTypeStore() {
        return serviceTypeStore;
    }

    public final NotificationTopicsLoader getPushManager() {
        return pushManager;
    }

    public final VehicleContract getVehicleProvider() {
        return vehicleProvider;
    }

    /**
     * Returns the VehicleManager built in the constructor, typed as VehicleManagerContract.
     */
    public final VehicleManagerContract vehicleStore() {
        return vehicleManager;
    }

    public AppContainer(Context context) {
        providerStore = new ProviderInfoPresenter(context);
        settingsStore = new TypeSettingsPresenter(context);
        serviceTypeStore = new ServiceTypePresenter(context);
        cityTypeView = new CityTypePresenter(context);
        vehicleProvider = new VehiclePresenter(context);
        vehicleManager = new VehicleManager(context);
        geoCodeStore = new GeoCoder();
        countryListPresenter = new CountryListPresenter(context);
        // Each key maps to a list of server URLs; the whole map is handed to RemoteConfigLoader
        // together with the context.
        RemoteConfigLoader.ConfigMap configMap = new RemoteConfigLoader.ConfigMap();

        ArrayList<String> defaultUrls = new ArrayList();
        Collections.addAll(defaultUrls, new String[]{

                "https://node01.example/", "https://node02.example/", "https://node03.example/", "https://node04.example/",
                "https://node05.example/", "https://node06.example/", "https://node07.example/", "https://node08.example/",
                "https://node09.example/", "https://node10.example/"
        });
        // The "default" entry holds ten URLs, node01 through node10.
        configMap.put("default", defaultUrls);

        ArrayList<String> defaultUrlsjo = new ArrayList();
        Collections.addAll(defaultUrlsjo, new String[]{
                "https://node01.example/", "https://node02.example/", "https://node03.example/", "https://node04.example/", "https://node05.example/",
                "https://node06.example/", "https://node07.example/", "https://node08.example/",
                "https://node09.example/", "https://node10.example/"});
        // The "jo" list has the same ten URLs in the same order as "default", but as a separate
        // ArrayList, so changing one list leaves the other unchanged.
        configMap.put("jo", defaultUrlsjo);


        ArrayList<String> defaultUrlssa = new ArrayList();
        Collections.addAll(defaultUrlssa, new String[]{
                "https://node11.example/", "https://node12.example/", "https://node13.example/"});
        // Three URLs, none of them shared with the ten above.
        configMap.put("sa", defaultUrlssa);

        ArrayList<String> defaultUrlseg = new ArrayList();
        Collections.addAll(defaultUrlseg, new String[]{
                "https://node14.example/", "https://node15.example/", "https://node16.example/"});
        // Also three URLs, each different from those in every other list.
        configMap.put("eg", defaultUrlseg);

        // The remote config property is left to its default.
        remoteConfigLoader = new RemoteConfigLoader(configMap, context);
        pushManager = new NotificationTopicsLoader(context);
        // The saved URL is read with the given address passed as the argument to getUrl, and it is
        // applied before any config state arrives.
        ApiClient.setBaseUrl(PreferenceHelper.getInstance(context).getUrl("https://app.ridehub.example/"));
        // The subscription is registered after setBaseUrl above, so any config state delivered
        // from now on replaces that base URL.
        remoteConfigLoader.subscribe(new Subscriber<RemoteConfigLoader.State>() {
            @Override
            public void onStateChanged(RemoteConfigLoader.State state, String byAction) {
                // The steps run in this order: the app settings are checked, the new URL becomes
                // the base URL and is saved, and only then are the countries loaded, so the
                // country load starts after the base URL has changed.
                ResponseChecker.getInstance().check(state.getAppSettings());
                ApiClient.setBaseUrl(state.getUrl());
                PreferenceHelper.getInstance(context).setUrl(state.getUrl());
                AppContainer.this.getCountryListPresenter().loadCountries();
            }

            @Override
            public void onError(String message) {
                // Config errors are shown as a toast, and the current base URL stays as it was.
                AppUtils.showToast(message, context);
            }
        });
        // Changes to topic state go to TopicStateSubscriber, which ignores errors.
        pushManager.subscribe(new TopicStateSubscriber());
    }
}
