/*
 * Shows a loaded AdChlTopon.ToponRewarded as a video on the currently tracked activity. Unlike the
 * Admob and AdManager units, it overrides show itself rather than showAd. Without an activity it
 * sets ShowFailed, stores an AdError with code 1000, logs the error and notifies listeners.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.ShowParam
import com.cydelor.plutussdk.channel.chlImpl.AdChlTopon
import error.AdError

open class ToponRewardedUnit(
    context: AdContext,
    param: AdParam,
    ad: AdChlTopon.ToponRewarded,
) : AdUTopon<AdChlTopon.ToponRewarded>(context, param, ad) {

    override fun show(param: ShowParam) {
        val activity = getAdContext().getActivityTracker().getCurrentActivity()
        if (activity != null) {
            // The video is shown through getToponAd() rather than getAd().
            getToponAd().showVideo(activity)
        } else {
            setStatus(Status.ShowFailed)
            setError(AdError(1000, "${getChannel().value}-${getAdType().value} show failure: activity null"))
            LogUtil.log("[Plutus]AdUTradplusRW", "${getError()}")
            notifyStatusChanged()
        }
    }

    companion object
}
