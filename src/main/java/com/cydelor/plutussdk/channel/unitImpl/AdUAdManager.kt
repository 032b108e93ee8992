/*
 * Google Ad Manager units on AdUWrapped: the full-screen one only ties a FullScreen wrapper to the
 * unit; the native/banner one logs its request extras' keys and hands the show to NativeShow,
 * which draws into the given container or the activity's content view, else fails with code 1001.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdRequest
import com.cydelor.plutussdk.channel.AdRequestImpl
import com.cydelor.plutussdk.channel.NativeAdConfig
import com.cydelor.plutussdk.channel.ShowParam
import com.cydelor.plutussdk.channel.chlImpl.AdChlAdManager
import com.cydelor.plutussdk.channel.chlImpl.AdChlAdmob

/** A Google Ad Manager full-screen unit. */
abstract class AdUAdManager<T : AdChlAdmob.FullScreen>(
    context: AdContext,
    param: AdParam,
    ad: T,
) : AdUWrapped<T>(context, param, ad)

/** A Google Ad Manager native / banner unit. */
abstract class AdUAdManagerNA(
    context: AdContext,
    param: AdParam,
    ad: AdChlAdManager.NativeAd,
) : AdUWrapped<AdChlAdManager.NativeAd>(context, param, ad) {

    protected var nativeConfig: NativeAdConfig? = null
        private set

    /**
     * A null nativeConfig in the show params clears any style set before.
     */
    protected fun applyShowParam(showParam: ShowParam) {
        nativeConfig = showParam.nativeConfig
    }

    open fun createAdRequest(): AdRequest = AdRequestImpl(getAdContext().getRequestConfig())

    override fun showAd(param: ShowParam) {
        // This request only feeds the log; each call builds a new one.
        LogUtil.log("[Plutus]AdUAdManagerNA", "show native, request extras: ${createAdRequest().extras.keySet()}")
        NativeShow.show(this, param, "[Plutus]AdUAdManagerNA") { getAd().render(it) }
    }
}
