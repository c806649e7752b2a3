package com.jalnoria.eber.driver.country

import com.google.gson.reflect.TypeToken

/**
 * Used to deserialize the JSON remote config map via Gson's TypeToken.
 * Each key maps to a list of server URLs.
 */
internal class ConfigMapTypeToken : TypeToken<RemoteConfigLoader.ConfigMap>()
