/*
 * Shows a loaded AdChlAdmob.AdmobRewarded with showRewarded on the activity the tracker reports as
 * current. When no activity is current, the show fails with an AdError whose message has the form
 * "<channel>-<type> show failure: activity null".
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.ShowParam
import com.cydelor.plutussdk.channel.chlImpl.AdChlAdmob
import error.AdError

class AdmobRewardedUnit(
    context: AdContext,
    param: AdParam,
    ad: AdChlAdmob.AdmobRewarded
) : AdUAdmob<AdChlAdmob.AdmobRewarded>(context, param, ad) {

    override fun showAd(param: ShowParam) {
        val activity = getAdContext().getActivityTracker().getCurrentActivity()
        if (activity != null) {
            getAd().showRewarded(activity)
        } else {
            setStatus(Status.ShowFailed)
            setError(AdError(1000, "${getChannel().value}-${getAdType().value} show failure: activity null"))
            // This is logged after setError so the new error is the one printed.
            LogUtil.log("[Plutus]AdUAdmobRW", "${getError()}")
            notifyStatusChanged()
        }
    }

    companion object
}
