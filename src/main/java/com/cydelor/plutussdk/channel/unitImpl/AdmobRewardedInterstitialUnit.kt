/*
 * Shows a loaded AdChlAdmob.AdmobRewardedInterstitial through its rewarded show call on the
 * currently tracked activity. Without an activity it reports failure instead: ShowFailed status,
 * an AdError with code 1000, a log line and then a status notification.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.ShowParam
import com.cydelor.plutussdk.channel.chlImpl.AdChlAdmob
import error.AdError

class AdmobRewardedInterstitialUnit(
    context: AdContext,
    param: AdParam,
    ad: AdChlAdmob.AdmobRewardedInterstitial
) : AdUAdmob<AdChlAdmob.AdmobRewardedInterstitial>(context, param, ad) {

    override fun showAd(param: ShowParam) {
        val activity = getAdContext().getActivityTracker().getCurrentActivity()
        if (activity != null) {
            getAd().showRewarded(activity)
        } else {
            setStatus(Status.ShowFailed)
            setError(AdError(1000, "${getChannel().value}-${getAdType().value} show failure: activity null"))
            LogUtil.log("[Plutus]AdUAdmobRWIS", "${getError()}")
            // This notification comes last, so listeners that read the status and error see both
            // already updated.
            notifyStatusChanged()
        }
    }

    companion object
}
