package com.jalnoria.eber.driver.country

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.jalnoria.eber.driver.helpers.AppUtils
import com.jalnoria.eber.driver.helpers.PreferenceHelper
import com.jalnoria.eber.driver.models.datamodels.Country
import com.jalnoria.eber.driver.models.responsemodels.AppKeyResponse
import com.jalnoria.eber.driver.provider.base.ObservableState
import com.jalnoria.eber.driver.country2.CountryCodes
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Loads remote environment configuration from Firebase Remote Config,
 * resolves the correct server URL(s) for a given country, and fetches app settings.
 *
 * @param defaultConfig   the local fallback [ConfigMap] to use if remote config fetch fails.
 * @param remoteConfigProperty the Firebase Remote Config key to read the JSON config from.
 * @param context         the context.
 */
open class RemoteConfigLoader @JvmOverloads constructor(
    private val defaultConfig: RemoteConfigLoader.ConfigMap,
    private val remoteConfigProperty: String = "country_url_list",
    context: Context,
) : ObservableState<RemoteConfigLoader.State>(context) {

    /**
     * Declared before currentCountryCode because resolveCountryCode reads both of these fields
     * during construction.
     */
    private val countryCodes = CountryCodes(context)
    private val deviceCountryResolver = DeviceCountryResolver(context)
    /**
     * Fixed at construction. fetchRemoteConfig always probes this code, even if preferences change
     * later.
     */
    private val currentCountryCode: String = resolveCountryCode()

    // ------------------------------------------------------------------
    // Country ↔ Environment matching
    // ------------------------------------------------------------------

    /**
     * Finds a matching [Country] from [list], preferring:
     * 1. Explicit match by country name or phone code from [selectedCountry].
     * 2. The country of the current environment, else the resolved country code.
     * 3. Falls back to the first country in the list.
     */
    fun findMatchingCountry(
        list: List<Country>?,
        selectedCountry: Country?,
    ): Country? {
        if (list == null || list.isEmpty()) return null

        // 1. Try explicit selection first
        if (selectedCountry != null) {
            // Both matches ignore case. A name match is tried before a phone-code match.
            list.find { it.countryname.equals(selectedCountry.countryname, true) }
                ?.let { return it }
            list.find { it.countryphonecode.equals(selectedCountry.countryphonecode, true) }
                ?.let { return it }
        }

        // 2. Try matching the current environment's country
        val code = getValue()?.env ?: resolveCountryCode()
        // Without a published state, the code is resolved again, so preferences stored after
        // construction can take effect here.
        val name = countryCodes.getNameByAlpha2(code)
        // This comparison is exact and case-sensitive, unlike the checks for the selected country
        // above.
        list.find { it.countryname == name }?.let { return it }

        // 3. Fall back to the first country
        return list[0]
    }

    // ------------------------------------------------------------------
    // Country selection
    // ------------------------------------------------------------------

    /**
     * Applies the environment configuration for [country], triggering a
     * background probe of all backend URLs for that env.
     *
     * @return `true` once probing was started (also when it failed),
     *         `false` if the country was null, had no alpha-2 code, no config is loaded yet,
     *         or it is the current environment.
     */
    fun selectCountry(country: Country?): Boolean {
        if (country == null) return false

        // The name lookup is tried before the phone-code lookup. If neither yields a code, the
        // selection is rejected.
        val alpha2 = countryCodes.getAlpha2ByName(country.countryname)
            ?: countryCodes.getAlpha2ByPhoneCode(country.countryphonecode)
            ?: return false

        // Guard: don't re-apply the same environment
        if (getValue()?.env?.equals(alpha2, ignoreCase = true) == true) return false

        // There is no config to probe until a first environment has been published, so selection
        // before that returns false.
        val config = getValue()?.config ?: return false

        // Returns true even on failure. In that case the error is stored and reported through
        // notifyError.
        return try {
            tryEnvironments(config, alpha2)
            true
        } catch (e: Exception) {
            // An exception without a message is swallowed silently.
            e.message?.let { msg ->
                AppUtils.storeMessage(msg, context)
                notifyError(msg)
            }
            true
        }
    }

    // ------------------------------------------------------------------
    // Environment probing
    // ------------------------------------------------------------------

    /**
     * Tries each server URL configured for [env] (else the "default" entry or
     * the last entry seen), publishing the first one that answers with app settings.
     */
    protected fun tryEnvironments(config: ConfigMap, env: String) {
        var serverUrlList: List<String>? = null
        var found = false

        // Map order decides the fallback. Until a "default" key is seen, each key overwrites the
        // candidate, so without "default" the last key iterated is used. Once "default" is found,
        // it is kept. An exact env match ends the loop immediately.
        for (key in config.keys) {
            if (key.equals(env, true)) {
                serverUrlList = config[key]
                break
            }
            if (!found) {
                serverUrlList = config[key]
                if (key.equals("default", true)) {
                    found = true
                }
            }
        }

        // Thrown when the map is empty or the chosen entry has no URLs. Callers catch this and
        // report it.
        if (serverUrlList.isNullOrEmpty()) {
            throw Exception("empty keys in $remoteConfigProperty")
        }

        var notifyCount = 0
        var errorCount = 0

        // All URLs are probed in parallel. Whichever answers first with a non-null body is
        // published.
        for (serverUrl in serverUrlList) {
            try {
                val retrofit = createRetrofit(serverUrl)
                retrofit.create(AppKeysApi::class.java)
                    .getAppKeys().enqueue(object : Callback<AppKeyResponse> {
                        override fun onResponse(call: Call<AppKeyResponse>, response: Response<AppKeyResponse>) {
                            // notifyCount caps publishing at one state per probe round. Later
                            // successful responses are ignored.
                            if (notifyCount < 1) {
                                val body = response.body()
                                if (response.isSuccessful && body != null) {
                                    // The env stored in State is upper-cased with Locale.US, and
                                    // selectCountry compares against it ignoring case.
                                    notifyCount++
                                    setStateAndNotify(
                                        State(
                                            env = env.uppercase(Locale.US),
                                            config = config,
                                            url = serverUrl,
                                            appSettings = body,
                                        )
                                    )
                                } else {
                                    // The error is reported once the count of failures equals the
                                    // number of URLs. Unsuccessful HTTP responses are counted here
                                    // too.
                                    errorCount++
                                    if (errorCount >= serverUrlList.size) {
                                        notifyError("No live server found for $env env")
                                    }
                                }
                            }
                        }

                        override fun onFailure(call: Call<AppKeyResponse>, t: Throwable) {
                            errorCount++
                            if (errorCount >= serverUrlList.size) {
                                notifyError("No live server found for $env env")
                            }
                        }
                    })
            } catch (e: Exception) {
                // Retrofit or API service creation failure — count as error
                AppUtils.storeMessage(e.message, context)
                // A URL that cannot build a client, for example a base URL Retrofit rejects,
                // counts toward the same failure total as network errors.
                errorCount++
                if (errorCount >= serverUrlList.size) {
                    notifyError("No live server found for $env env")
                }
            }
        }
    }

    /**
     * Handles a remote config fetch failure by falling back to the default
     * config and probing environments against it.
     */
    private fun applyEnvironment(errorMessage: String, item: String) {
        AppUtils.storeMessage(errorMessage, context)
        try {
            // The bundled defaultConfig is probed with the same env, so a remote failure can still
            // publish a state.
            tryEnvironments(defaultConfig, item)
        } catch (e: Exception) {
            // Reached when defaultConfig has no usable URLs for this env.
            notifyError(e.message ?: "setUpEnvConfig error $item")
        }
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    private fun createRetrofit(serverUrl: String): Retrofit {
        val builder = Retrofit.Builder()
        // A separate client is built for each URL with short timeouts, so an unreachable server
        // fails quickly and counts toward errorCount.
        val client = OkHttpClient().newBuilder()
            .connectTimeout(2, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.SECONDS)
            .dispatcher(Dispatcher().apply { setMaxRequests(1) })
            .build()
        builder.client(client)
        // Replies are handed to the main thread, as Retrofit does on a device, whatever the VM.
        builder.callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        builder.addConverterFactory(GsonConverterFactory.create())
        // Retrofit requires the base URL to end in "/", and build() fails on an invalid one. That
        // failure is caught in tryEnvironments.
        builder.baseUrl(serverUrl)
        return builder.build()
    }

    /**
     * Resolves the ISO-alpha-2 country code for the current environment
     * by checking (in order):
     * 1. The phone code stored in preferences
     * 2. The device location / SIM / network country
     * 3. Defaults to "JO" (Jordan)
     */
    private fun resolveCountryCode(): String {
        val prefs = PreferenceHelper.getInstance(context)
        // The stored phone code is consulted only when a country code is also stored.
        var code = if (!prefs.countryCode.isNullOrEmpty()) {
            val phoneCode = PreferenceHelper.getInstance(context).phoneCode
            if (phoneCode != null) countryCodes.getAlpha2ByPhoneCode(phoneCode) else null
        } else {
            null
        }
        if (code == null) {
            code = deviceCountryResolver.deviceCountryCode
        }
        // This is the final fallback when neither preferences nor the device give a code.
        return code ?: "JO"
    }

    // ------------------------------------------------------------------
    // Public entry point
    // ------------------------------------------------------------------

    /**
     * Fetches the remote config from Firebase, parses it into a [ConfigMap],
     * and starts probing environments.
     */
    fun fetchRemoteConfig() {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        firebaseRemoteConfig.fetchAndActivate()
            .addOnCompleteListener(object : OnCompleteListener<Boolean> {
                override fun onComplete(task: Task<Boolean>) {
                    // Any failure is caught below. Parsing, null-JSON and fetch errors all fall
                    // back to defaultConfig through applyEnvironment.
                    if (task.isSuccessful()) {
                        try {
                            val json = FirebaseRemoteConfig.getInstance()
                                .getString(remoteConfigProperty)
                            val configMap = Gson()
                                .fromJson<ConfigMap>(
                                    json,
                                    ConfigMapTypeToken().type
                                )
                            // Gson returns null for an empty or "null" JSON string, which is
                            // treated as a parse error.
                            if (configMap != null) {
                                // The remote map replaces defaultConfig entirely. Missing env
                                // entries use the remote "default" entry, not the local one.
                                tryEnvironments(configMap, currentCountryCode)
                            } else {
                                applyEnvironment("parse error", currentCountryCode)
                            }
                        } catch (e: Exception) {
                            applyEnvironment(
                                e.message ?: "$remoteConfigProperty error $currentCountryCode",
                                currentCountryCode,
                            )
                        }
                    } else {
                        val errorMessage =
                            task.exception?.message ?: "$remoteConfigProperty error $currentCountryCode"
                        applyEnvironment(errorMessage, currentCountryCode)
                    }
                }
            })
    }

    // ------------------------------------------------------------------
    // Data classes
    // ------------------------------------------------------------------

    /**
     * Maps environment names (country alpha-2 codes or "default") to
     * lists of server URLs for probing.
     */
    class ConfigMap : HashMap<String, List<String>>()

    /**
     * Result emitted by [ObservableState] when an environment is successfully probed.
     *
     * @property env         The environment alpha-2 country code (e.g. "US").
     * @property config      The full parsed server config map.
     * @property url         The specific server URL that responded.
     * @property appSettings Parsed app key/settings response from the target server.
     */
    data class State(
        val env: String,
        val config: ConfigMap,
        val url: String,
        val appSettings: AppKeyResponse,
    )
}
