package com.cydelor.base.net

import android.content.Context
import com.cydelor.base.CountryCodeManager
import com.cydelor.common.utils.LogUtil

/**
 * Receives the country code fetched by requestCountryCode. A null or empty code (failed request)
 * keeps the stored one; otherwise it is stored with the time of the update.
 */
fun countryCodeCallback(countryCode: String?, context: Context, source: String) {
    if (countryCode.isNullOrEmpty()) {
        LogUtil.debug("CountryCodeRequest", "country code request from $source gave nothing, keeping the stored one")
        return
    }
    LogUtil.debug("CountryCodeRequest", "country code from $source: $countryCode")
    CountryCodeManager.getInstance(context.applicationContext ?: context)?.let {
        it.setCountryCode(countryCode)
        it.setCountryCodeUpdateDate(System.currentTimeMillis())
    }
}
