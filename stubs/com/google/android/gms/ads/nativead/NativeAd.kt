// Stand-in for the Google Mobile Ads SDK native ad and its view; not served by Maven Central.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener

class NativeAd private constructor(val adUnitId: String, private val listener: AdListener?) {
    val headline: String = "Ad"

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(ad: NativeAd)
    }

    internal fun recordImpression() = listener?.onAdImpression()
    internal fun recordClick() = listener?.onAdClicked()

    fun destroy() {}

    companion object {
        internal fun create(adUnitId: String, listener: AdListener?) = NativeAd(adUnitId, listener)
    }
}

/** Shows the ad's placeholder once the ad is set, recording the impression as the SDK would. */
class NativeAdView(context: Context) : FrameLayout(context) {
    private var ad: NativeAd? = null

    fun setNativeAd(ad: NativeAd) {
        this.ad = ad
        removeAllViews()
        addView(adplaceholder.AdPlaceholder.inlineView(context, ad.headline) { ad.recordClick() })
        ad.recordImpression()
    }

    fun destroy() {
        removeAllViews()
        ad = null
    }
}
