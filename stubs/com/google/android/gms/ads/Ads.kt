// Stand-in for the Google Mobile Ads SDK (AdMob / Google Ad Manager) core classes; not served by Maven Central.
package com.google.android.gms.ads

import android.content.Context
import android.os.Bundle
import android.util.Log

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {
        Log.i("MobileAds", "stand-in initialized")
    }
}

open class AdRequest protected constructor(val networkExtras: Bundle) {
    open class Builder {
        protected val extras = Bundle()
        fun addNetworkExtrasBundle(adapterClass: Class<*>, bundle: Bundle): Builder {
            // The adapter class is ignored and all bundles are merged into one, so equal keys from
            // different adapters overwrite each other; the real request keeps extras per adapter.
            extras.putAll(bundle)
            return this
        }
        open fun build(): AdRequest = AdRequest(extras)
    }
}

open class AdError(val code: Int, val message: String, val domain: String = "com.google.android.gms.ads") {
    override fun toString(): String = "AdError(code=$code, message=$message)"
}

class LoadAdError(code: Int, message: String) : AdError(code, message)

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(error: AdError) {}
    open fun onAdImpression() {}
    open fun onAdClicked() {}
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: com.google.android.gms.ads.rewarded.RewardItem)
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
    open fun onAdImpression() {}
    open fun onAdClicked() {}
    open fun onAdOpened() {}
    open fun onAdClosed() {}
}

/** Native ad loader: answers the native listener (or the AdListener's failure) later on the main thread. */
class AdLoader private constructor(
    private val context: Context,
    private val adUnitId: String,
    private val onLoaded: ((com.google.android.gms.ads.nativead.NativeAd) -> Unit)?,
    private val listener: AdListener?,
) {
    fun loadAd(request: AdRequest) {
        adplaceholder.AdPlaceholder.post {
            // Every load succeeds with a placeholder ad and makes no network request, and
            // onAdFailedToLoad is never called, unlike the real loader.
            val ad = com.google.android.gms.ads.nativead.NativeAd.create(adUnitId, listener)
            onLoaded?.invoke(ad)
            listener?.onAdLoaded()
        }
    }

    class Builder(private val context: Context, private val adUnitId: String) {
        private var onLoaded: ((com.google.android.gms.ads.nativead.NativeAd) -> Unit)? = null
        private var listener: AdListener? = null

        fun forNativeAd(listener: com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener): Builder {
            onLoaded = { listener.onNativeAdLoaded(it) }
            return this
        }

        fun withAdListener(listener: AdListener): Builder {
            this.listener = listener
            return this
        }

        fun build(): AdLoader = AdLoader(context, adUnitId, onLoaded, listener)
    }
}

/** Shared full-screen behaviour of the stand-in ads: the placeholder dialog and its callbacks. */
abstract class StandInFullScreenAd(val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    protected fun showPlaceholder(activity: android.app.Activity, label: String, onClosing: () -> Unit = {}) {
        adplaceholder.AdPlaceholder.showFullScreen(
            activity, label,
            onShown = {
                fullScreenContentCallback?.onAdShowedFullScreenContent()
                fullScreenContentCallback?.onAdImpression()
            },
            onClicked = { fullScreenContentCallback?.onAdClicked() },
            onClosed = {
                onClosing()
                fullScreenContentCallback?.onAdDismissedFullScreenContent()
            },
        )
    }
}
