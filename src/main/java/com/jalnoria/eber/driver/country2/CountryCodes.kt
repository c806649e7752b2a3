package com.jalnoria.eber.driver.country2

import android.content.Context
import com.jalnoria.eber.driver.helpers.AppUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.queencar.driver.R
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Locale

/**
 * Country code helper - looks up country names, ISO2 codes and phone codes
 * in the bundled country list (R.raw.countrycodes).
 *
 * Usage:
 *  val countries = CountryCodes(this)
 *  countries.getNameByAlpha2("AS")
 *  countries.getAlpha2ByPhoneCode("+1684")
 *  countries.getAlpha2ByName("American Samoa")
 *
 * @param context  context used to read the raw resource
 */
class CountryCodes(
    private val context: Context,
) {

    /**
     * Parsed once, on the first lookup, and then shared by every method. A missing or malformed
     * resource yields an empty list, so every lookup returns null rather than throwing.
     */
    private val countries: List<CountryLocale> by lazy {
        val dataListType = object : TypeToken<List<CountryLocale>>() {}.type
        try {
            context.resources.openRawResource(R.raw.countrycodes).use { inputStream ->
                BufferedReader(
                    InputStreamReader(inputStream, Charsets.UTF_8),
                    8192
                ).use { bufferedReader ->
                    Gson().fromJson<List<CountryLocale>>(bufferedReader, dataListType)
                }
            }
        } catch (e: Exception) {
            AppUtils.storeMessage(e.message ?: "parse list error", context)
            // The failure is only logged; nothing retries, so the empty list stays for the life of
            // this instance.
            arrayListOf()
        }
    }

    /**
     * Get country name by ISO2 country code
     */
    fun getNameByAlpha2(alpha2: String): String? {
        // Linear scan in file order. If two entries share a code, the first one wins.
        for (country in countries) {
            if (country.countryCode.equals(alpha2, ignoreCase = true)) {
                return country.name
            }
        }
        return null
    }

    /**
     * Get ISO2 code by phone code
     */
    fun getAlpha2ByPhoneCode(phoneCode: String): String? {
        for (country in countries) {
            // Matching is exact apart from case, so the caller must pass the same form the file
            // uses, such as "+1684", with the plus sign.
            if (country.phoneCode.equals(phoneCode, ignoreCase = true)) {
                // The code is uppercased here but returned as stored by getAlpha2ByName, so
                // callers comparing the two results should ignore case.
                return country.countryCode.uppercase(Locale.US)
            }
        }
        return null
    }

    /**
     * Get ISO2 code by country name
     */
    fun getAlpha2ByName(name: String): String? {
        for (country in countries) {
            // The match is on the whole name, ignoring case only; a partial or differently spelled
            // name returns null.
            if (country.name.equals(name, ignoreCase = true)) {
                return country.countryCode
            }
        }
        return null
    }
}
