/*
 * Resolves the user's country, preferring the code saved by CountryCodeManager and falling back to
 * the first system locale's country when none is saved.
 */
package com.cydelor.base

import android.content.Context
import android.os.Build
import android.os.LocaleList
import com.cydelor.common.utils.AppContextHolder
import java.util.Locale

/**
 * The receiver is not used; the lookup always goes through the application context.
 */
fun Context.getCurrentCountry(): String {
    return getCountryCodeOrLocale()
}

private fun getCountryCodeOrLocale(): String {
    val codeManager = CountryCodeManager.getInstance(AppContextHolder.appContext)
    val countryCode = codeManager?.getCountryCode()
    if (countryCode.isNullOrEmpty()) {
        return getSystemLocale().country
    }
    return countryCode
}

private fun getSystemLocale(): Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    LocaleList.getDefault()[0]!!
} else {
    Locale.getDefault()!!
}
