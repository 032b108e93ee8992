// Stand-in for the Google Mobile Ads SDK rewarded interstitial ad; not served by Maven Central.
package com.google.android.gms.ads.rewardedinterstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.StandInFullScreenAd
import com.google.android.gms.ads.rewarded.RewardItem

abstract class RewardedInterstitialAdLoadCallback : AdLoadCallback<RewardedInterstitialAd>()

/** The reward is earned once the user closes the placeholder. */
class RewardedInterstitialAd private constructor(adUnitId: String) : StandInFullScreenAd(adUnitId) {
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) =
        showPlaceholder(activity, "Rewarded Ad") {
            listener.onUserEarnedReward(object : RewardItem {
                override val amount = 1
                override val type = "reward"
            })
        }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedInterstitialAdLoadCallback) {
            adplaceholder.AdPlaceholder.post { callback.onAdLoaded(RewardedInterstitialAd(adUnitId)) }
        }
    }
}
