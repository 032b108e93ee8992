/*
 * Shows a loaded AdChlTopon.ToponRewardedVideo with showVideo on the activity the context
 * currently tracks, overriding show directly. When no activity is current it reports a failed
 * show: ShowFailed status, an AdError with code 1000, a log entry and a status notification.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.ShowParam
import com.cydelor.plutussdk.channel.chlImpl.AdChlTopon
import error.AdError

class ToponRewardedVideoUnit(
    context: AdContext,
    param: AdParam,
    ad: AdChlTopon.ToponRewardedVideo
) : AdUTopon<AdChlTopon.ToponRewardedVideo>(context, param, ad) {

    override fun show(param: ShowParam) {
        val activity = getAdContext().getActivityTracker().getCurrentActivity()
        if (activity != null) {
            getToponAd().showVideo(activity)
        } else {
            setStatus(Status.ShowFailed)
            setError(AdError(1000, "${getChannel().value}-${getAdType().value} show failure: activity null"))
            LogUtil.log("[Plutus]AdUTradplusRW", "${getError()}")
            // Listeners are notified only after both the status and the error are set.
            notifyStatusChanged()
        }
    }

    companion object
}
