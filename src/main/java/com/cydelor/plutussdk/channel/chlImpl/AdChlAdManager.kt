/*
 * Loads Google Ad Manager ads by turning a load param into one Google Mobile Ads load call, picked
 * by format and sent with an AdManagerAdRequest. Each SDK callback ends in AdChlBase.answer with a
 * unit wrapping the loaded ad, or in fail with a FailedAdUnit. Interstitials reuse AdChlAdmob's
 * wrapper and unit. The rewarded, rewarded interstitial and splash wrappers here extend
 * AdChlAdmob.FullScreen, and the native wrapper extends AdWrapper; each forwards SDK events to the
 * unit set on it. A native ad reaches the screen only when render gets a container, and close or
 * destroy tear it down.
 */
package com.cydelor.plutussdk.channel.chlImpl

import android.app.Activity
import android.view.ViewGroup
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdLoadParam
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.AdUnit
import com.cydelor.plutussdk.channel.unitImpl.AdmobInterstitialUnit
import com.cydelor.plutussdk.channel.unitImpl.NativeAdManagerUnit
import com.cydelor.plutussdk.channel.unitImpl.RewardedAdManagerUnit
import com.cydelor.plutussdk.channel.unitImpl.RewardedInterstitialAdManagerUnit
import com.cydelor.plutussdk.channel.unitImpl.SplashAdManagerUnit
import com.cydelor.plutussdk.common.AdChannelType
import com.cydelor.plutussdk.common.AdType
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd as GmsNativeAd
import com.google.android.gms.ads.rewarded.RewardedAd as GmsRewardedAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd as GmsRewardedInterstitialAd

/**
 * The Google Ad Manager channel: interstitial, rewarded, rewarded interstitial, app open (splash) and native /
 * banner ads through the Google Mobile Ads SDK with Ad Manager requests.
 */
class AdChlAdManager(context: AdContext) : AdChlBase(context) {

    override val type: AdChannelType = AdChannelType.AdManager

    /**
     * Built fresh for each load; the context's request config goes in as the network extras bundle
     * for the Google AdRequest class, so those flags ride every Ad Manager request.
     */
    private fun buildRequest(): AdRequest = AdManagerAdRequest.Builder()
        .addNetworkExtrasBundle(AdRequest::class.java, context.getRequestConfig())
        .build()

    /**
     * One request serves whichever branch runs. SDK load callbacks end in answer or fail, which
     * tell the param's listener before the callback. A format without a branch fails at once with
     * code -1 and never reaches the SDK.
     */
    override fun load(param: AdLoadParam, callback: (AdUnit) -> Unit) {
        val request = buildRequest()
        val ctx = context.ctx
        when (param.adType) {
            // The Ad Manager interstitial is the same SDK ad as AdMob's, shown by the same unit.
            AdType.IS -> InterstitialAd.load(ctx, param.unitId, request, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) =
                    answer(param, AdmobInterstitialUnit(context, AdParam.create(param), AdChlAdmob.AdmobInterstitial(ad)), callback)

                override fun onAdFailedToLoad(error: LoadAdError) = fail(param, error.code, error.message, callback)
            })
            AdType.RW -> GmsRewardedAd.load(ctx, param.unitId, request, object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: GmsRewardedAd) =
                    answer(param, RewardedAdManagerUnit(context, AdParam.create(param), RewardedAd(ad)), callback)

                override fun onAdFailedToLoad(error: LoadAdError) = fail(param, error.code, error.message, callback)
            })
            AdType.RWIS -> GmsRewardedInterstitialAd.load(ctx, param.unitId, request, object : RewardedInterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: GmsRewardedInterstitialAd) =
                    answer(param, RewardedInterstitialAdManagerUnit(context, AdParam.create(param), RewardedInterstitialAd(ad)), callback)

                override fun onAdFailedToLoad(error: LoadAdError) = fail(param, error.code, error.message, callback)
            })
            // SP (splash) loads an app open ad.
            AdType.SP -> AppOpenAd.load(ctx, param.unitId, request, object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) =
                    answer(param, SplashAdManagerUnit(context, AdParam.create(param), SplashAd(ad)), callback)

                override fun onAdFailedToLoad(error: LoadAdError) = fail(param, error.code, error.message, callback)
            })
            // Native and banner slots both go through the native AdLoader. The ad arrives in
            // forNativeAd, while failures, impressions and clicks come through the separate
            // AdListener.
            AdType.NA, AdType.BN -> {
                // The listener reads this at event time. Until the native ad arrives it is null,
                // so an impression or click before then is dropped by the safe calls.
                var wrapper: NativeAd? = null
                AdLoader.Builder(ctx, param.unitId)
                    .forNativeAd { ad ->
                        val w = NativeAd(ad)
                        wrapper = w
                        answer(param, NativeAdManagerUnit(context, AdParam.create(param), w), callback)
                    }
                    .withAdListener(object : AdListener() {
                        override fun onAdFailedToLoad(error: LoadAdError) = fail(param, error.code, error.message, callback)
                        override fun onAdImpression() { wrapper?.unit?.onAdShown() }
                        override fun onAdClicked() { wrapper?.unit?.onAdClicked() }
                    })
                    .build()
                    .loadAd(request)
            }
            else -> fail(param, -1, "unsupported ad type", callback)
        }
    }

    /**
     * The content callback is set before show so that shown, click, dismiss and show-failure
     * events reach the unit. The reward lambda calls onAdRewarded, which pays at most once per
     * unit.
     */
    class RewardedAd(private val ad: GmsRewardedAd) : AdChlAdmob.FullScreen() {
        fun showRewarded(activity: Activity) {
            ad.fullScreenContentCallback = contentCallback()
            ad.show(activity) { unit?.onAdRewarded() }
        }
    }

    /**
     * Shown the same way as RewardedAd: callback first, then show with a reward lambda.
     */
    class RewardedInterstitialAd(private val ad: GmsRewardedInterstitialAd) : AdChlAdmob.FullScreen() {
        fun showRewarded(activity: Activity) {
            ad.fullScreenContentCallback = contentCallback()
            ad.show(activity) { unit?.onAdRewarded() }
        }
    }

    /**
     * An app open ad has no reward, so show only needs the content callback.
     */
    class SplashAd(private val ad: AppOpenAd) : AdChlAdmob.FullScreen() {
        fun showFullScreen(activity: Activity) {
            ad.fullScreenContentCallback = contentCallback()
            ad.show(activity)
        }
    }

    class NativeAd(private val ad: GmsNativeAd) : AdWrapper() {
        private var view: NativeAdView? = null

        /**
         * Clears the container and makes a new NativeAdView its only child, bound to the ad.
         * Impression and click events still arrive through the loader's AdListener.
         */
        fun render(container: ViewGroup) {
            val adView = NativeAdView(container.context)
            view = adView
            container.removeAllViews()
            container.addView(adView)
            adView.setNativeAd(ad)
        }

        /**
         * Detaches and destroys the view, then nulls it so destroy won't touch it again, and
         * reports Closed. onAdClosed ignores a repeat, so a second close sends no second notice.
         */
        override fun close() {
            view?.let { (it.parent as? ViewGroup)?.removeView(it) }
            view?.destroy()
            view = null
            unit?.onAdClosed()
        }

        /**
         * Frees the view, if one is still held, and the SDK native ad without reporting any status
         * to the unit.
         */
        override fun destroy() {
            view?.destroy()
            ad.destroy()
        }
    }
}
