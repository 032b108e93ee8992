/*
 * Loads AdMob ads by turning a load param into one Google Mobile Ads load call, picked by format.
 * It answers through AdChlBase.answer with a unit wrapping the loaded ad, or through fail with a
 * FailedAdUnit. Each wrapper holds its SDK ad until its unit shows it. FullScreen gives the
 * full-screen wrappers a content callback that turns SDK show events into unit status changes.
 * Wrappers reach their unit through the nullable unit field, so events that arrive while it is
 * null are dropped. Native and banner slots share one native path, whose ad is drawn only when
 * render gets a container.
 */
package com.cydelor.plutussdk.channel.chlImpl

import android.app.Activity
import android.view.ViewGroup
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.AdmobInterstitialUnit
import com.cydelor.plutussdk.channel.unitImpl.AdmobNativeUnit
import com.cydelor.plutussdk.channel.unitImpl.AdmobRewardedInterstitialUnit
import com.cydelor.plutussdk.channel.unitImpl.AdmobRewardedUnit
import com.cydelor.plutussdk.channel.unitImpl.AdmobSplashUnit
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdType
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

/**
 * The AdMob channel: loads interstitial, rewarded, rewarded interstitial, app open (splash) and
 * native / banner ads through the Google Mobile Ads SDK.
 */
open class AdChlAdmob(context: AdContext) : AdChlBase(context) {

    override val type: AdChannelType = AdChannelType.Admob

    /** The request this channel sends; Ad Manager sends its own kind. */
    protected open fun buildRequest(param: AdLoadParam): AdRequest = AdRequest.Builder()
        .addNetworkExtrasBundle(AdRequest::class.java, context.getRequestConfig())
        .build()

    /**
     * Each SDK callback ends in answer or fail, which tell the param's listener before calling
     * back. Formats other than IS, RW, RWIS, SP, NA and BN fail at once with code -1 and are never
     * sent to the SDK.
     */
    override fun load(param: AdLoadParam, callback: (AdUnit) -> Unit) {
        // Built once per load through the open buildRequest, so a subclass override changes the
        // request for every format.
        val request = buildRequest(param)
        val ctx = context.ctx
        when (param.adType) {
            AdType.IS -> InterstitialAd.load(ctx, param.unitId, request, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) =
                    answer(param, AdmobInterstitialUnit(context, AdParam.create(param), AdmobInterstitial(ad)), callback)

                override fun onAdFailedToLoad(error: LoadAdError) = fail(param, error.code, error.message, callback)
            })
            AdType.RW -> RewardedAd.load(ctx, param.unitId, request, object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) =
                    answer(param, AdmobRewardedUnit(context, AdParam.create(param), AdmobRewarded(ad)), callback)

                override fun onAdFailedToLoad(error: LoadAdError) = fail(param, error.code, error.message, callback)
            })
            AdType.RWIS -> RewardedInterstitialAd.load(ctx, param.unitId, request, object : RewardedInterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedInterstitialAd) =
                    answer(param, AdmobRewardedInterstitialUnit(context, AdParam.create(param), AdmobRewardedInterstitial(ad)), callback)

                override fun onAdFailedToLoad(error: LoadAdError) = fail(param, error.code, error.message, callback)
            })
            // SP loads an app open ad, which the splash unit shows.
            AdType.SP -> AppOpenAd.load(ctx, param.unitId, request, object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) =
                    answer(param, AdmobSplashUnit(context, AdParam.create(param), AdmobSplash(ad)), callback)

                override fun onAdFailedToLoad(error: LoadAdError) = fail(param, error.code, error.message, callback)
            })
            // Native and banner slots share AdLoader: the ad arrives in forNativeAd, while
            // failures, impressions and clicks come to the separate AdListener.
            AdType.NA, AdType.BN -> {
                // Set when the ad arrives. The listener reads it at event time, so an impression
                // or click before the load completes finds null and is dropped.
                var wrapper: AdmobNative? = null
                val listener = object : AdListener() {
                    override fun onAdFailedToLoad(error: LoadAdError) = fail(param, error.code, error.message, callback)
                    override fun onAdImpression() { wrapper?.unit?.onAdShown() }
                    override fun onAdClicked() { wrapper?.unit?.onAdClicked() }
                }
                AdLoader.Builder(ctx, param.unitId)
                    .forNativeAd { ad ->
                        val w = AdmobNative(ad)
                        wrapper = w
                        answer(param, AdmobNativeUnit(context, AdParam.create(param), w), callback)
                    }
                    .withAdListener(listener)
                    .build()
                    .loadAd(request)
            }
            else -> fail(param, -1, "unsupported ad type", callback)
        }
    }

    /** Forwards a full-screen ad's events to its unit. */
    abstract class FullScreen : AdWrapper() {
        /**
         * A new callback for each show, bound to this wrapper. A shown ad maps to Showing, a click
         * to a brief Clicked that restores the former status, a dismiss to Closed, and a failed
         * show to ShowFailed with the error kept on the unit.
         */
        protected fun contentCallback() = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() { unit?.onAdShown() }
            override fun onAdClicked() { unit?.onAdClicked() }
            override fun onAdDismissedFullScreenContent() { unit?.onAdClosed() }
            // error.AdError is the SDK's own error type, while the parameter here is the Google
            // AdError; only its code and message are carried over.
            override fun onAdFailedToShowFullScreenContent(e: AdError) {
                unit?.onAdShowFailed(error.AdError(e.code, e.message))
            }
        }
    }

    /**
     * Interstitials and splashes show the same way: the callback is set first, then the ad is
     * shown on the given activity.
     */
    class AdmobInterstitial(private val ad: InterstitialAd) : FullScreen() {
        fun showFullScreen(activity: Activity) {
            ad.fullScreenContentCallback = contentCallback()
            ad.show(activity)
        }
    }

    class AdmobSplash(private val ad: AppOpenAd) : FullScreen() {
        fun showFullScreen(activity: Activity) {
            ad.fullScreenContentCallback = contentCallback()
            ad.show(activity)
        }
    }

    /**
     * The reward lambda given to show calls onAdRewarded, which marks the unit rewarded once and
     * ignores any later call.
     */
    class AdmobRewarded(private val ad: RewardedAd) : FullScreen() {
        fun showRewarded(activity: Activity) {
            ad.fullScreenContentCallback = contentCallback()
            ad.show(activity) { unit?.onAdRewarded() }
        }
    }

    class AdmobRewardedInterstitial(private val ad: RewardedInterstitialAd) : FullScreen() {
        fun showRewarded(activity: Activity) {
            ad.fullScreenContentCallback = contentCallback()
            ad.show(activity) { unit?.onAdRewarded() }
        }
    }

    /** A native (or banner) ad: drawn into the container through a NativeAdView. */
    class AdmobNative(private val ad: NativeAd) : AdWrapper() {
        private var view: NativeAdView? = null

        /**
         * Replaces whatever the container held with a new NativeAdView bound to the ad. Impression
         * and click events still come through the loader's AdListener, not this view.
         */
        fun render(container: ViewGroup) {
            val adView = NativeAdView(container.context)
            view = adView
            container.removeAllViews()
            container.addView(adView)
            adView.setNativeAd(ad)
        }

        /**
         * Detaches and destroys the view, clears it so destroy won't touch it again, then reports
         * Closed; onAdClosed does nothing on a repeat.
         */
        override fun close() {
            view?.let { (it.parent as? ViewGroup)?.removeView(it) }
            view?.destroy()
            view = null
            unit?.onAdClosed()
        }

        /**
         * Frees the view, if one is still held, and the SDK native ad, without reporting any
         * status.
         */
        override fun destroy() {
            view?.destroy()
            ad.destroy()
        }
    }
}
