/*
 * Shows a loaded AdChlAdManager.SplashAd full-screen on the currently tracked activity, and fails
 * with ShowFailed and an AdError (code 1000) when none is current. It also fixes its timeout to a
 * constant.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.ShowParam
import com.cydelor.plutussdk.channel.chlImpl.AdChlAdManager
import error.AdError

class SplashAdManagerUnit(
    context: AdContext,
    param: AdParam,
    ad: AdChlAdManager.SplashAd,
) : AdUAdManager<AdChlAdManager.SplashAd>(context, param, ad) {

    override fun showAd(param: ShowParam) {
        val activity = getAdContext().getActivityTracker().getCurrentActivity()
        if (activity != null) {
            getAd().showFullScreen(activity)
        } else {
            setStatus(Status.ShowFailed)
            setError(AdError(1000, "${getChannel().value}-${getAdType().value} show failure: activity null"))
            LogUtil.log("[Plutus]AdUAdManagerSP", "${getError()}")
            notifyStatusChanged()
        }
    }

    /**
     * This overrides the inherited timeout with the same constant that AdmobSplashUnit returns.
     */
    override fun getTimeoutMillis(): Long {
        return 14100000L
    }

    companion object
}
