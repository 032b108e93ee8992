/*
 * Loads TopOn rewarded video and native ads and answers each load through AdChlBase.answer or
 * fail. RW and RWIS slots both use an ATRewardVideoAd, and the wrapper class picked for the slot
 * decides which unit type wraps it. One ATRewardVideoListener carries the load result to the two
 * lambdas handed in, then later show events to the unit set on the wrapper. Native ads come from
 * an ATNative request and are drawn only when render gets a container.
 */
package com.cydelor.plutussdk.channel.chlImpl

import android.app.Activity
import android.view.ViewGroup
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeEventListener
import com.anythink.nativead.api.ATNativeNetworkListener
import com.anythink.nativead.api.ATNativeView
import com.anythink.nativead.api.NativeAd
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.ToponNativeUnit
import com.cydelor.plutussdk.channel.unitImpl.ToponRewardedUnit
import com.cydelor.plutussdk.channel.unitImpl.ToponRewardedVideoUnit
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdType

/**
 * The TopOn channel: rewarded (RW), rewarded video for rewarded interstitial slots (RWIS) and
 * native / banner ads through the TopOn SDK.
 */
class AdChlTopon(context: AdContext) : AdChlBase(context) {

    override val type: AdChannelType = AdChannelType.Topon

    override fun load(param: AdLoadParam, callback: (AdUnit) -> Unit) {
        val ctx = context.ctx
        when (param.adType) {
            // Both rewarded formats load the same TopOn rewarded video ad, and only the wrapper
            // and unit class differ.
            AdType.RW, AdType.RWIS -> {
                val ad = ATRewardVideoAd(ctx, param.unitId)
                // RW gets ToponRewarded, and RWIS gets ToponRewardedVideo. The unit class below
                // follows the wrapper, so RW answers a ToponRewardedUnit and RWIS a
                // ToponRewardedVideoUnit.
                val wrapper = if (param.adType == AdType.RW) ToponRewarded(ad) else ToponRewardedVideo(ad)
                // The listener is set before load() because it also reports the load result. TopOn
                // error codes are strings, and a code that is not an integer becomes -1.
                ad.setAdListener(wrapper.listener(
                    onLoaded = {
                        val unit = if (wrapper is ToponRewarded) {
                            ToponRewardedUnit(context, AdParam.create(param), wrapper)
                        } else {
                            ToponRewardedVideoUnit(context, AdParam.create(param), wrapper as ToponRewardedVideo)
                        }
                        answer(param, unit, callback)
                    },
                    onFailed = { e -> fail(param, e.getCode().toIntOrNull() ?: -1, e.getDesc(), callback) },
                ))
                ad.load()
            }
            AdType.NA, AdType.BN -> {
                // Declared before construction so the network listener can read the ad back from
                // the ATNative that made it; by the time a load callback runs, native has been
                // assigned.
                var native: ATNative? = null
                native = ATNative(ctx, param.unitId, object : ATNativeNetworkListener {
                    override fun onNativeAdLoaded() {
                        val ad = native?.getNativeAd()
                        // A load callback with no fetched ad becomes a failure with code -1 rather
                        // than a unit.
                        if (ad == null) {
                            fail(param, -1, "no native ad", callback)
                        } else {
                            answer(param, ToponNativeUnit(context, AdParam.create(param), ToponNative(ad)), callback)
                        }
                    }

                    // The string error code is parsed as it is for video; a non-numeric code
                    // becomes -1.
                    override fun onNativeAdLoadFail(error: AdError) =
                        fail(param, error.getCode().toIntOrNull() ?: -1, error.getDesc(), callback)
                })
                native.makeAdRequest()
            }
            else -> fail(param, -1, "unsupported ad type", callback)
        }
    }

    /** A TopOn rewarded video: its events go to the unit; the reward comes with the close. */
    abstract class ToponVideo(private val ad: ATRewardVideoAd) : AdWrapper() {

        /**
         * Built before any unit exists. Load results go to the lambdas, while show-time events go
         * through unit, and the safe calls drop them while it is null.
         */
        internal fun listener(onLoaded: () -> Unit, onFailed: (AdError) -> Unit) = object : ATRewardVideoListener {
            override fun onRewardedVideoAdLoaded() = onLoaded()
            override fun onRewardedVideoAdFailed(error: AdError) = onFailed(error)
            // The filling network's name is stored before Showing is reported, so it is set by the
            // time listeners see Showing.
            override fun onRewardedVideoAdPlayStart(info: ATAdInfo) {
                unit?.sourceName = info.getNetworkName()
                unit?.onAdShown()
            }
            override fun onRewardedVideoAdPlayEnd(info: ATAdInfo) {}
            // A failed play is turned into the SDK's own error type, with a non-numeric code read
            // as -1.
            override fun onRewardedVideoAdPlayFailed(e: AdError, info: ATAdInfo) {
                unit?.onAdShowFailed(error.AdError(e.getCode().toIntOrNull() ?: -1, e.getDesc()))
            }
            override fun onRewardedVideoAdClosed(info: ATAdInfo) { unit?.onAdClosed() }
            override fun onRewardedVideoAdPlayClicked(info: ATAdInfo) { unit?.onAdClicked() }
            // onAdRewarded pays once per unit, so a repeated reward callback changes nothing.
            override fun onReward(info: ATAdInfo) { unit?.onAdRewarded() }
        }

        fun showVideo(activity: Activity) {
            ad.show(activity)
        }
    }

    class ToponRewarded(ad: ATRewardVideoAd) : ToponVideo(ad)

    class ToponRewardedVideo(ad: ATRewardVideoAd) : ToponVideo(ad)

    /** A TopOn native ad, drawn into the container through an ATNativeView. */
    class ToponNative(private val ad: NativeAd) : AdWrapper() {
        private var view: ATNativeView? = null

        /**
         * Makes a fresh ATNativeView the container's only child, hooks impression and click
         * events, then renders the ad into the view.
         */
        fun render(container: ViewGroup) {
            val adView = ATNativeView(container.context)
            view = adView
            container.removeAllViews()
            container.addView(adView)
            ad.setNativeEventListener(object : ATNativeEventListener {
                // Records the filling network's name before Showing is reported.
                override fun onAdImpressed(view: ATNativeView, info: ATAdInfo) {
                    unit?.sourceName = info.getNetworkName()
                    unit?.onAdShown()
                }

                override fun onAdClicked(view: ATNativeView, info: ATAdInfo) {
                    unit?.onAdClicked()
                }
            })
            ad.renderAdContainer(adView, null)
        }

        /**
         * Removes the view from its parent and reports Closed. The native ad itself is freed only
         * by destroy.
         */
        override fun close() {
            view?.let { (it.parent as? ViewGroup)?.removeView(it) }
            view = null
            unit?.onAdClosed()
        }

        /**
         * Frees the TopOn native ad; the view is left to close or to its parent.
         */
        override fun destroy() {
            ad.destory()
        }
    }
}
