/*
 * Resolves the device's two-letter country code once, trying in order the geocoded last GPS fix,
 * the SIM country, the network country (taken from a system property on CDMA phones), and then the
 * configured locale's country. A value from any source is accepted only if it is exactly two
 * characters long, and it is uppercased with Locale.US. Any exception in the location step falls
 * through silently to the telephony checks. The result is null when no source yields two
 * characters.
 */
package com.jalnoria.eber.driver.country

import android.annotation.SuppressLint
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.LocationManager
import android.os.Build
import android.telephony.TelephonyManager
import java.lang.reflect.InvocationTargetException
import java.util.Locale

/**
 * Resolves the device's country ISO-alpha-2 code using a series of fallback strategies.
 * Uses [lazy] to evaluate only once per instance.
 */
@SuppressLint("MissingPermission")
class DeviceCountryResolver(private val context: Context) {

    /**
     * The lazy block runs on first access only, and later reads return the cached value, even when
     * that value is null.
     */
    val deviceCountryCode: String? by lazy {
        var result: String? = null
        try {
            val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // The !! turns a missing last-known GPS fix into an exception, which the catch below
            // swallows before moving on to the SIM check.
            val location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER)!!
            val geocoder = Geocoder(context, Locale.getDefault())
            val addresses: List<Address> =
                geocoder.getFromLocation(location.latitude, location.longitude, 1)!!
            if (addresses.isNotEmpty()) {
                val countryCode = addresses[0].countryCode
                if (countryCode != null && countryCode.length == 2) {
                    result = countryCode.uppercase(Locale.US)
                    // Returning here skips the telephony and locale fallbacks; for example, a
                    // geocoded "de" becomes "DE".
                    return@lazy result
                }
            }
        } catch (e: Exception) {
        }

        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val simCountry = telephonyManager.simCountryIso
        if (simCountry != null && simCountry.length == 2) {
            result = simCountry.uppercase(Locale.US)
        } else {
            // On CDMA phones the network ISO is not read; the lookup in
            // getCountryFromSystemProperty is used instead, and it may return null.
            val networkCountry =
                if (telephonyManager.phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                    getCountryFromSystemProperty()
                } else {
                    telephonyManager.networkCountryIso
                }
            if (networkCountry != null && networkCountry.length == 2) {
                result = networkCountry.uppercase(Locale.US)
            } else {
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From API level N the first entry of the locale list is used, and older
                    // versions read the single locale field; an empty country leaves result null.
                    context.resources.configuration.locales[0]!!.country
                } else {
                    context.resources.configuration.locale.country
                })?.let {
                    if (it.length == 2) {
                        result = it.uppercase(Locale.US)
                    }
                }
            }
        }
        result
    }

    @SuppressLint("PrivateApi")
    private fun getCountryFromSystemProperty(): String? {
        try {
            val systemProperties = Class.forName("android.os.SystemProperties")
            val getMethod = systemProperties.getMethod("get", String::class.java)
            // If the class or method is missing, access fails, or the property is null so the cast
            // throws, one of the catches below handles it and null is returned.
            val mcc = getMethod.invoke(systemProperties, "ro.cdma.home.operator.numeric") as String
            // Only the first three digits are matched against the fixed table. Unlisted values,
            // a string shorter than three characters and a non-numeric prefix return null.
            when (mcc.take(3).toIntOrNull()) {
                204 -> return "NL"
                232 -> return "AT"
                255 -> return "UA"
                262 -> return "DE"
                330 -> return "PR"
                310, 311, 312, 316 -> return "US"
                414 -> return "MM"
                420 -> return "SA"
                450 -> return "KR"
                455 -> return "MO"
                460 -> return "CN"
                619 -> return "SL"
                634 -> return "SD"
                247 -> return "LV"
                283 -> return "AM"
                434 -> return "UZ"
            }
        } catch (e: ClassNotFoundException) {
        } catch (e: NoSuchMethodException) {
        } catch (e: IllegalAccessException) {
        } catch (e: InvocationTargetException) {
        } catch (e: NullPointerException) {
        }
        return null
    }
}
