// Stand-in for the TopOn (AnyThink) rewarded video ad; not served by Maven Central.
package com.anythink.rewardvideo.api

import android.app.Activity
import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError

interface ATRewardVideoListener {
    fun onRewardedVideoAdLoaded()
    fun onRewardedVideoAdFailed(error: AdError)
    fun onRewardedVideoAdPlayStart(info: ATAdInfo)
    fun onRewardedVideoAdPlayEnd(info: ATAdInfo)
    fun onRewardedVideoAdPlayFailed(error: AdError, info: ATAdInfo)
    fun onRewardedVideoAdClosed(info: ATAdInfo)
    fun onRewardedVideoAdPlayClicked(info: ATAdInfo)
    fun onReward(info: ATAdInfo)
}

/** Loads at once (later on the main thread); the video ends and pays its reward when the user closes it. */
class ATRewardVideoAd(private val context: Context, private val placementId: String) {
    private var listener: ATRewardVideoListener? = null
    private var ready = false
    private val info = ATAdInfo()

    fun setAdListener(listener: ATRewardVideoListener) {
        this.listener = listener
    }

    fun load() {
        adplaceholder.AdPlaceholder.post {
            ready = true
            listener?.onRewardedVideoAdLoaded()
        }
    }

    fun isAdReady(): Boolean = ready

    fun show(activity: Activity) {
        ready = false
        adplaceholder.AdPlaceholder.showFullScreen(
            activity, "Rewarded Ad",
            onShown = { listener?.onRewardedVideoAdPlayStart(info) },
            onClicked = { listener?.onRewardedVideoAdPlayClicked(info) },
            onClosed = {
                listener?.onRewardedVideoAdPlayEnd(info)
                listener?.onReward(info)
                listener?.onRewardedVideoAdClosed(info)
            },
        )
    }
}
