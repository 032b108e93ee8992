// Stand-in for the TopOn (AnyThink) native ad; not served by Maven Central.
package com.anythink.nativead.api

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError

interface ATNativeNetworkListener {
    fun onNativeAdLoaded()
    fun onNativeAdLoadFail(error: AdError)
}

interface ATNativeEventListener {
    fun onAdImpressed(view: ATNativeView, info: ATAdInfo)
    fun onAdClicked(view: ATNativeView, info: ATAdInfo)
    fun onAdVideoStart(view: ATNativeView) {}
    fun onAdVideoEnd(view: ATNativeView) {}
    fun onAdVideoProgress(view: ATNativeView, progress: Int) {}
}

class ATNativeView(context: Context) : FrameLayout(context)

class NativeAd internal constructor() {
    private var listener: ATNativeEventListener? = null
    private val info = ATAdInfo()

    fun setNativeEventListener(listener: ATNativeEventListener) {
        this.listener = listener
    }

    /** Draws the placeholder into the view and records the impression. */
    fun renderAdContainer(view: ATNativeView, selfRenderView: View?) {
        view.removeAllViews()
        view.addView(adplaceholder.AdPlaceholder.inlineView(view.context, "Ad") { listener?.onAdClicked(view, info) })
        listener?.onAdImpressed(view, info)
    }

    fun destory() {
        listener = null
    }
}

class ATNative(private val context: Context, private val placementId: String, private val listener: ATNativeNetworkListener) {
    private var ad: NativeAd? = null

    /**
     * This stub always loads, later on the main thread, and never calls onNativeAdLoadFail, unlike
     * the TopOn SDK, which reports a failed request through that callback.
     */
    fun makeAdRequest() {
        adplaceholder.AdPlaceholder.post {
            ad = NativeAd()
            listener.onNativeAdLoaded()
        }
    }

    fun getNativeAd(): NativeAd? = ad.also { ad = null }
}
