/*
 * Shows a loaded AdChlAdManager.RewardedAd with showRewarded on the tracker's current activity. If
 * no activity is current, the show is not attempted; instead the unit moves to ShowFailed, stores
 * an AdError with code 1000, logs it and notifies listeners.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.ShowParam
import com.cydelor.plutussdk.channel.chlImpl.AdChlAdManager
import error.AdError

class RewardedAdManagerUnit(
    context: AdContext,
    param: AdParam,
    ad: AdChlAdManager.RewardedAd,
) : AdUAdManager<AdChlAdManager.RewardedAd>(context, param, ad) {

    override fun showAd(param: ShowParam) {
        // The activity is looked up at show time rather than stored, so it reflects whichever
        // activity is current now.
        val activity = getAdContext().getActivityTracker().getCurrentActivity()
        if (activity != null) {
            getAd().showRewarded(activity)
        } else {
            setStatus(Status.ShowFailed)
            setError(AdError(1000, "${getChannel().value}-${getAdType().value} show failure: activity null"))
            LogUtil.log("[Plutus]AdUAdManagerRW", "${getError()}")
            notifyStatusChanged()
        }
    }

    companion object
}
