/*
 * Keeps a driver home screen in step with four app-wide stores: provider, settings, service types
 * and city types. Each subscriber callback moves its store's state into the shared
 * ServiceTypeAdapter, or into preferences and the current trip, and then calls updateState.
 * updateState reports to the HomeListener only when all four stores hold a value and the provider
 * state is loaded. A location update clears every store, reverse-geocodes the position to request
 * city types, and reloads the other three stores, whose results come back through the callbacks.
 * registerListeners adds the subscriptions and unregisterListeners removes them.
 */
package com.jalnoria.eber.driver.ui.home

import android.location.Location
import androidx.appcompat.app.AppCompatActivity
import com.jalnoria.eber.driver.MyApplication
import com.jalnoria.eber.driver.models.ServiceType
import com.jalnoria.eber.driver.models.Vehicle
import com.jalnoria.eber.driver.models.datamodels.CityDetail
import com.jalnoria.eber.driver.models.datamodels.Provider
import com.jalnoria.eber.driver.models.singleton.CurrentTrip
import com.jalnoria.eber.driver.provider.citytype.CityTypeState
import com.jalnoria.eber.driver.provider.ProviderState
import com.jalnoria.eber.driver.provider.base.Subscriber
import com.jalnoria.eber.driver.provider.servicetype.ServiceTypeListView
import com.jalnoria.eber.driver.provider.settings.SettingsMapView
import com.jalnoria.eber.driver.helpers.AppUtils
import com.jalnoria.eber.driver.helpers.PreferenceHelper
import com.jalnoria.eber.driver.ui.adapter.ServiceTypeAdapter
import com.queencar.driver.R

/**
 * Passes itself to the adapter as its toggle listener, so a driver's type switch flows back into
 * the settings store through onTypeToggled.
 */
class HomePresenter(
    private val providerId: String,
    private val token: String,
    private val googleServerKey: String,
    private val context: AppCompatActivity,
    private val uiListener: HomeListener
) : ServiceTypeAdapter.ServiceTypeToggleListener {

    private val preferenceHelper = PreferenceHelper.getInstance(context)
    private val currentTrip: CurrentTrip? = CurrentTrip.getInstance()
    /**
     * One adapter is fed by three callbacks (selected types, global types, city data), and
     * updateState reads its displayTypes after each change.
     */
    private val typeList = ServiceTypeAdapter(context, false, this).apply { setLayoutRes(R.layout.item_type_list_h) }
    private var lastLocation: Location? = null
    /**
     * Starts at "-" rather than null, so a city detail whose id is null still differs from it on
     * the first check in updateState.
     */
    private var cityId: String? = "-"

    private val providerCallback = object : Subscriber<ProviderState> {
        override fun onStateChanged(state: ProviderState, byAction: String) {
            // A "404" action resets the UI and skips the caches and updateState.
            if (byAction == "404") {
                uiListener.onReset()
                return
            }
            // Cleared before the provider's languages are copied in, so a state without a provider
            // leaves the list empty.
            currentTrip?.speakingLanguages?.clear()
            state.provider?.let {
                currentTrip?.speakingLanguages = ArrayList(it.languages)
                currentTrip?.walletCurrencyCode = it.walletCurrencyCode
                preferenceHelper.setVehicleDocumentMissing(!state.isVehicleDocumentUploaded)
                preferenceHelper.setVehicleDocumentMissingState(!state.isVehicleDocumentUploaded)
                preferenceHelper.setProviderType(it.providerType)
                preferenceHelper.setRate(AppUtils.formatDecimal(it.rate))
                preferenceHelper.setIsActive(it.isActive)
                preferenceHelper.setIsApproved(it.isApproved)
                preferenceHelper.setIsPartnerApprovedByAdmin(it.isPartnerApprovedByAdmin)
                preferenceHelper.setWalletCurrencyCode(it.walletCurrencyCode)
                preferenceHelper.setWallet(it.wallet.toString())
                preferenceHelper.setCompletedRequest(it.completedRequest)
                preferenceHelper.setUniqueId(it.uniqueId.toString())
                preferenceHelper.setProviderType(it.providerType)
                preferenceHelper.setCountry(it.country)
            }
            state.selectedVehicle?.let { currentTrip?.vehicleId = it.id }
            // An "init" action stores the data but does not push a UI update; the same rule holds
            // in the other three callbacks.
            if (byAction == "init") return
            updateState()
        }

        override fun onError(message: String) {
            AppUtils.showToast(message, context)
        }
    }
    private val settingsCallback = object : Subscriber<SettingsMapView> {
        override fun onStateChanged(state: SettingsMapView, byAction: String) {
            // Converts the settings into a map of the driver's selected types for the adapter.
            typeList.setSelectedTypes(state.asMap())
            if (byAction == "init") return
            updateState()
        }

        override fun onError(message: String) {
            AppUtils.showToast(message, context)
        }
    }

    private val statusCallback = object : Subscriber<ServiceTypeListView> {
        override fun onStateChanged(state: ServiceTypeListView, byAction: String) {
            typeList.setGlobalTypes(state)
            if (byAction == "init") return
            updateState()
        }

        override fun onError(message: String) {
            AppUtils.showToast(message, context)
        }
    }

    private val cityDetailCallback = object : Subscriber<CityTypeState> {
        override fun onStateChanged(state: CityTypeState, byAction: String) {
            typeList.setCityData(state)
            if (byAction == "init") return
            updateState()
        }

        override fun onError(message: String) {
            AppUtils.showToast(message, context)
        }
    }

    val commonTypeList: ServiceTypeAdapter
        get() = typeList

    /**
     * The result comes back through providerCallback rather than being returned.
     */
    fun loadCity(cityId: String) {
        MyApplication.getAppComponent().getProviderStore().updateCity(providerId, token, cityId)
    }

    /**
     * Clearing all four stores first means updateState's guard fails until each store has loaded
     * again.
     */
    fun updateLocation(lat: Double, lng: Double) {
        // Clear the cached states before reloading them.
        MyApplication.getAppComponent().getProviderStore().clear()
        MyApplication.getAppComponent().getCityTypeStore().clear()
        MyApplication.getAppComponent().getSettingsStore().clear()
        MyApplication.getAppComponent().getServiceTypeStore().clear()
        lastLocation = null   // allow geocode through shouldReload regardless of cached location
        // Runs after lastLocation is reset, so shouldReload sees a null previous location and
        // always geocodes here.
        reloadForLocation(lat, lng)
        MyApplication.getAppComponent().getProviderStore().loadProvider(providerId, token)
        MyApplication.getAppComponent().getServiceTypeStore().loadServiceTypes()
        MyApplication.getAppComponent().getSettingsStore().loadSettings(providerId, token)
    }

    fun registerListeners() {
        MyApplication.getAppComponent().getServiceTypeStore().subscribe(statusCallback)
        MyApplication.getAppComponent().getSettingsStore().subscribe(settingsCallback)
        MyApplication.getAppComponent().getCityTypeStore().subscribe(cityDetailCallback)
        MyApplication.getAppComponent().getProviderStore().subscribe(providerCallback)
    }

    fun unregisterListeners() {
        MyApplication.getAppComponent().getServiceTypeStore().unsubscribe(statusCallback)
        MyApplication.getAppComponent().getSettingsStore().unsubscribe(settingsCallback)
        MyApplication.getAppComponent().getCityTypeStore().unsubscribe(cityDetailCallback)
        MyApplication.getAppComponent().getProviderStore().unsubscribe(providerCallback)
    }

    fun getPreferenceHelper() = preferenceHelper

    fun getCurrentTrip() = currentTrip

    /**
     * The updated settings return through settingsCallback, which refreshes the adapter's selected
     * types.
     */
    override fun onTypeToggled(typeId: String, isSelected: Boolean) {
        MyApplication.getAppComponent().getSettingsStore().updateSettings(providerId, token, typeId, isSelected)
    }

    fun reloadForLocation(lat: Double, lng: Double) {
        // Stamped with the current time because shouldReload compares time stamps as well as
        // distance.
        val location = Location("reloadCityTypes").also {
            it.latitude = lat
            it.longitude = lng
            it.time = System.currentTimeMillis()
        }
        val previousLocation = lastLocation
        // Set before the check and put back at the else branch when no reload happens, so the
        // baseline stays at the last reloaded point. Example: reload at 0 s, then 2 km away at 20
        // s gives no reload; 3.5 km from the baseline at 40 s reloads.
        lastLocation = location
        if (shouldReload(previousLocation, location)) {
            // Resolve the address of the position, then load the city types for it.
            MyApplication.getAppComponent().getGeoCodeStore().reverseGeocode(googleServerKey, lat, lng, { geoCode ->
                MyApplication.getAppComponent().getCityTypeStore().requestCityTypes(
                    providerId,
                    token,
                    geoCode.getCountryName(),
                    geoCode.getCityName(),
                    geoCode.getSubAdminCity(),
                    geoCode.latitude,
                    geoCode.longitude
                )
            }, { error ->
                AppUtils.showToast(error, context)
            })
        } else {
            lastLocation = previousLocation
        }
    }

    // Reload on the first location, after an hour, or after moving more than 3 km once 10 s have passed.
    private fun shouldReload(previousLocation: Location?, currentLocation: Location): Boolean {
        // && binds tighter than ||, so distance counts only together with the 10 s rule. Example:
        // 4 km after 5 s gives false; 4 km after 15 s gives true; 100 m after 61 minutes gives
        // true.
        return previousLocation == null
                || currentLocation.time - previousLocation.time > 3_600_000L
                || currentLocation.distanceTo(previousLocation) > 3000 && currentLocation.time - previousLocation.time > 10_000L
    }

    private fun updateState() {
        // ready is false when the store has no value or isLoaded is not true.
        val loadedState = MyApplication.getAppComponent().getProviderStore().getValue()
        val ready = loadedState?.isLoaded == true
        val displayTypes = typeList.displayTypes

        val providerState = MyApplication.getAppComponent().getProviderStore().getValue()
        val provider = providerState?.provider
        val selectedVehicle = providerState?.selectedVehicle
        // Both document flags default to false while there is no provider state.
        val isVehicleDocumentMissing = providerState?.let { !it.isVehicleDocumentUploaded } ?: false
        val isProviderDocumentMissing = providerState?.let { !it.isDocumentUploaded } ?: false

        val cityDetailState = MyApplication.getAppComponent().getCityTypeStore().getValue()
        // Currency falls back to an empty string and the no-business flags fall back to false when
        // no city state exists.
        val currency = cityDetailState?.currency ?: ""
        val cityDetail = cityDetailState?.cityDetail
        val isNoBusinessCountry = cityDetailState?.isNoBusinessCountry ?: false
        val isNoBusinessInCity = cityDetailState?.isNoBusinessInCity ?: false

        // The listener is not called until every store has a value and the provider state is
        // loaded; until then changes are dropped.
        if (MyApplication.getAppComponent().getProviderStore().getValue() != null
            && MyApplication.getAppComponent().getCityTypeStore().getValue() != null
            && MyApplication.getAppComponent().getSettingsStore().getValue() != null
            && MyApplication.getAppComponent().getServiceTypeStore().getValue() != null && ready
        ) {
            var cityChanged = false
            // Counts as a city change only with a provider present and a city detail id that
            // differs from both the last recorded id and the provider's own cityid. Example:
            // recorded "-", provider city "A", detail "B" gives true and records "B"; a later "B"
            // gives false.
            if (provider != null && cityId != cityDetail?.id
                && provider.cityid != cityDetail?.id
            ) {
                cityId = cityDetail?.id
                cityChanged = true
            }

            uiListener.onStateChanged(
                isNoBusinessCountry,
                isNoBusinessInCity,
                cityChanged,
                isProviderDocumentMissing,
                isVehicleDocumentMissing,
                provider,
                selectedVehicle,
                currency,
                cityDetail,
                displayTypes
            )
        }
    }

    /**
     * Receives the combined state from updateState and the reset from the "404" action.
     */
    interface HomeListener {
        fun onStateChanged(
            isNoBusinessCountry: Boolean,
            isNoBusinessInCity: Boolean,
            cityChanged: Boolean,
            isProviderDocumentMissing: Boolean,
            isVehicleDocumentMissing: Boolean,
            provider: Provider?,
            selectedVehicle: Vehicle?,
            currency: String,
            cityDetail: CityDetail?,
            displayTypes: List<ServiceType>?
        )

        /**
         * Called only when the provider store reports the "404" action.
         */
        fun onReset()
    }
}
