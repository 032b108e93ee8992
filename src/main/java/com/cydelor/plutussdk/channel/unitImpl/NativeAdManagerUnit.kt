/*
 * Native unit for AdChlAdManager.NativeAd. showAd applies the show parameters before the inherited
 * AdUAdManagerNA show, and each createAdRequest call builds a new AdRequestImpl from the context's
 * request configuration.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdRequest
import com.cydelor.plutussdk.channel.AdRequestImpl
import com.cydelor.plutussdk.channel.ShowParam
import com.cydelor.plutussdk.channel.chlImpl.AdChlAdManager

class NativeAdManagerUnit(
    context: AdContext,
    param: AdParam,
    ad: AdChlAdManager.NativeAd,
) : AdUAdManagerNA(context, param, ad) {

    override fun showAd(showParam: ShowParam) {
        // This must stay before super.showAd so the base show uses these parameters.
        applyShowParam(showParam)
        super.showAd(showParam)
    }

    override fun createAdRequest(): AdRequest = AdRequestImpl(getAdContext().getRequestConfig())

    companion object
}
