/*
 * Shows a loaded AdChlAdmob.AdmobSplash full-screen on the currently tracked activity, and reports
 * ShowFailed with an AdError (code 1000) when there is none. It also replaces the inherited
 * timeout with a fixed value.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.ShowParam
import com.cydelor.plutussdk.channel.chlImpl.AdChlAdmob
import error.AdError

class AdmobSplashUnit(
    context: AdContext,
    param: AdParam,
    ad: AdChlAdmob.AdmobSplash
) : AdUAdmob<AdChlAdmob.AdmobSplash>(context, param, ad) {

    override fun showAd(param: ShowParam) {
        val activity = getAdContext().getActivityTracker().getCurrentActivity()
        if (activity != null) {
            getAd().showFullScreen(activity)
        } else {
            setStatus(Status.ShowFailed)
            setError(AdError(1000, "${getChannel().value}-${getAdType().value} show failure: activity null"))
            LogUtil.log("[Plutus]AdUAdmobSP", "${getError()}")
            notifyStatusChanged()
        }
    }

    /**
     * This returns a constant in place of the inherited value, so every unit of this type uses the
     * same timeout.
     */
    override fun getTimeoutMillis(): Long {
        return 14100000L
    }

    companion object
}
