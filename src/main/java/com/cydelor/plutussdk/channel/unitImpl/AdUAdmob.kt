package com.cydelor.plutussdk.channel.unitImpl

import android.view.ViewGroup
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdRequest
import com.cydelor.plutussdk.channel.AdRequestImpl
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.NativeAdConfig
import com.cydelor.plutussdk.channel.ShowParam
import com.cydelor.plutussdk.channel.chlImpl.AdChlAdmob
import com.cydelor.plutussdk.channel.chlImpl.AdChlBase
import error.AdError

/**
 * A unit over one network ad wrapper: the wrapper is told its unit, show goes to showAd,
 * close and release go to the wrapper.
 */
abstract class AdUWrapped<T : AdChlBase.AdWrapper>(
    context: AdContext,
    param: AdParam,
    private val ad: T,
) : AdUnit(context, param) {

    init {
        ad.unit = this
    }

    fun getAd(): T = ad

    override fun show(param: ShowParam) {
        showAd(param)
    }

    abstract fun showAd(param: ShowParam)

    override fun close() {
        ad.close()
    }

    override fun release() {
        ad.destroy()
    }
}

/** An AdMob full-screen unit. */
abstract class AdUAdmob<T : AdChlAdmob.FullScreen>(
    context: AdContext,
    param: AdParam,
    ad: T,
) : AdUWrapped<T>(context, param, ad)

/**
 * Shared native (and banner) show: the show params (style, mute) are applied, then the ad is
 * drawn into the container; without a container the show fails with code 1001.
 */
internal object NativeShow {
    fun show(unit: AdUnit, param: ShowParam, tag: String, render: (ViewGroup) -> Unit) {
        val container = param.container
            ?: param.activity?.findViewById<ViewGroup>(android.R.id.content)
        if (container == null) {
            unit.setStatus(AdUnit.Status.ShowFailed)
            unit.setError(AdError(1001, "${unit.getChannel().value}-${unit.getAdType().value} show failure: container null"))
            LogUtil.log(tag, "${unit.getError()}")
            unit.notifyStatusChanged()
            return
        }
        render(container)
    }
}

/** An AdMob native / banner unit. */
abstract class AdUAdmobNA(
    context: AdContext,
    param: AdParam,
    ad: AdChlAdmob.AdmobNative,
) : AdUWrapped<AdChlAdmob.AdmobNative>(context, param, ad) {

    /** The native style this show uses (from the show params), null for the default. */
    protected var nativeConfig: NativeAdConfig? = null
        private set

    protected fun applyShowParam(showParam: ShowParam) {
        nativeConfig = showParam.nativeConfig
    }

    /** The request (extras) of this native ad; subclasses build it from the context's config. */
    open fun createAdRequest(): AdRequest = AdRequestImpl(getAdContext().getRequestConfig())

    override fun showAd(param: ShowParam) {
        LogUtil.log("[Plutus]AdUAdmobNA", "show native, request extras: ${createAdRequest().extras.keySet()}")
        NativeShow.show(this, param, "[Plutus]AdUAdmobNA") { getAd().render(it) }
    }
}
