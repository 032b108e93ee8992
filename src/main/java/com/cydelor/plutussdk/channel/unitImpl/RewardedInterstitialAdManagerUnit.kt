/*
 * Shows a loaded AdChlAdManager.RewardedInterstitialAd through showRewarded on the currently
 * tracked activity. A missing activity becomes a failed show, in this order: ShowFailed status, an
 * AdError with code 1000, a log line and a status notification.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.ShowParam
import com.cydelor.plutussdk.channel.chlImpl.AdChlAdManager
import error.AdError

class RewardedInterstitialAdManagerUnit(
    context: AdContext,
    param: AdParam,
    ad: AdChlAdManager.RewardedInterstitialAd,
) : AdUAdManager<AdChlAdManager.RewardedInterstitialAd>(context, param, ad) {

    override fun showAd(param: ShowParam) {
        val activity = getAdContext().getActivityTracker().getCurrentActivity()
        if (activity != null) {
            getAd().showRewarded(activity)
        } else {
            setStatus(Status.ShowFailed)
            setError(AdError(1000, "${getChannel().value}-${getAdType().value} show failure: activity null"))
            LogUtil.log("[Plutus]AdUAdManagerRWIS", "${getError()}")
            // This is the last step, so anything listening already sees ShowFailed and the new
            // error.
            notifyStatusChanged()
        }
    }

    companion object
}
