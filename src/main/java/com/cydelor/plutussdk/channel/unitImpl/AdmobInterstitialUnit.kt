/*
 * Shows a loaded AdChlAdmob.AdmobInterstitial full-screen over the activity that the context's
 * tracker reports as current. If no activity is current, the unit does not show; it moves to
 * ShowFailed, records an AdError with code 1000, logs it and notifies listeners.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.ShowParam
import com.cydelor.plutussdk.channel.chlImpl.AdChlAdmob
import error.AdError

open class AdmobInterstitialUnit(
    context: AdContext,
    param: AdParam,
    ad: AdChlAdmob.AdmobInterstitial,
) : AdUAdmob<AdChlAdmob.AdmobInterstitial>(context, param, ad) {

    override fun showAd(param: ShowParam) {
        val activity = getAdContext().getActivityTracker().getCurrentActivity()
        // The full-screen show needs a host activity, so it cannot start without one.
        if (activity != null) {
            getAd().showFullScreen(activity)
        } else {
            setStatus(Status.ShowFailed)
            setError(AdError(1000, "${getChannel().value}-${getAdType().value} show failure: activity null"))
            LogUtil.log("[Plutus]AdUAdmobIS", "${getError()}")
            notifyStatusChanged()
        }
    }

    companion object
}
