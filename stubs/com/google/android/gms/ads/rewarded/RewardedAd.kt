// Stand-in for the Google Mobile Ads SDK rewarded ad; not served by Maven Central.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.StandInFullScreenAd

interface RewardItem {
    val amount: Int
    val type: String
}

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()

/** The reward is earned once the user closes the placeholder, as after a watched video. */
class RewardedAd private constructor(adUnitId: String) : StandInFullScreenAd(adUnitId) {
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) =
        showPlaceholder(activity, "Rewarded Ad") { listener.onUserEarnedReward(REWARD) }

    companion object {
        internal val REWARD = object : RewardItem {
            override val amount = 1
            override val type = "reward"
        }

        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) {
            adplaceholder.AdPlaceholder.post { callback.onAdLoaded(RewardedAd(adUnitId)) }
        }
    }
}
