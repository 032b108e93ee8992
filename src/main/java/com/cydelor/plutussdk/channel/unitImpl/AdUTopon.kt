/*
 * TopOn units that extend AdUnit directly: each ties its wrapper to itself at construction and
 * forwards close to the wrapper's close and release to its destroy. The rewarded unit leaves
 * showing to subclasses through getToponAd; the native/banner unit routes show to showNativeAd,
 * which renders via NativeShow.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdRequest
import com.cydelor.plutussdk.channel.AdRequestImpl
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.ShowParam
import com.cydelor.plutussdk.channel.chlImpl.AdChlTopon

/** A TopOn rewarded unit; subclasses show the video themselves. */
abstract class AdUTopon<T : AdChlTopon.ToponVideo>(
    context: AdContext,
    param: AdParam,
    private val ad: T,
) : AdUnit(context, param) {

    init {
        ad.unit = this
    }

    fun getToponAd(): T = ad

    override fun close() {
        ad.close()
    }

    override fun release() {
        ad.destroy()
    }
}

/** A TopOn native / banner unit. */
abstract class AdUToponNA(
    context: AdContext,
    param: AdParam,
    private val ad: AdChlTopon.ToponNative,
) : AdUnit(context, param) {

    init {
        ad.unit = this
    }

    open fun createNativeAdRequest(): AdRequest = AdRequestImpl(getAdContext().getRequestConfig())

    override fun show(param: ShowParam) {
        showNativeAd(param)
    }

    /**
     * Open: the default logs the keys of a new request's extras, then draws into the given
     * container or the activity's content view, failing with code 1001 when neither exists.
     */
    open fun showNativeAd(showParam: ShowParam) {
        LogUtil.log("[Plutus]AdUToponNA", "show native, request extras: ${createNativeAdRequest().extras.keySet()}")
        NativeShow.show(this, showParam, "[Plutus]AdUToponNA") { ad.render(it) }
    }

    override fun close() {
        ad.close()
    }

    override fun release() {
        ad.destroy()
    }
}
