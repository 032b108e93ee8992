/*
 * Waits ten seconds, then, if the passed scope is still active, either shows an ad on the detail
 * activity or shows the VIP dialog and reports that no ad was shown, and in both branches ends
 * with onAdDismissed.
 */
package com.cydelor.home.detail

import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.bean.isAiFace
import com.cydelor.base.net.ServerRequestManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

import ads.AdManager

import app.analytics.AnalyticsTracker

// After the delay, shows ad placement 14/134 if available; otherwise falls back to the VIP dialog.
suspend fun checkAdAfterDelay(act: DetailVerticalAct, item: TemplateItem, scope: CoroutineScope) {
    // delay is cancellable, so cancelling the calling coroutine during these 10000 ms stops the
    // function here.
    delay(10000)
    // Checks the passed scope, which need not be the one running this coroutine.
    if (scope.isActive) {
        // Placement 14 must be enabled, and at least one of 14 or 134 switched on.
        val adHasOn = AdManager.isEnabled("14") && AdManager.run { isPlacementOn("14") || isPlacementOn("134") }
        if (adHasOn) {
            act.initPreviewInterListener()
            AdManager.recordShown("14", act.adCount)
            act.isShowAD = true
            val template = act.currentTemplateItem
            // A null current template also takes the reward-ad branch.
            if (template != null && !template.category.isAiFace()) {
                act.showInterAd()
            } else {
                act.showRewardAd()
            }
        } else {
            act.showVipDialog()
            AnalyticsTracker.trackEventWithParam("template_makevideo_noad", "cause", "paid")
            val isReportAdShow = AdManager.isFlagSet("40")
            // The flag is only set when it is not already set.
            if (!isReportAdShow) {
                AdManager.setFlag("40", null)
            }
            AnalyticsTracker.trackEventWithParam("network_error_show", "function", "vip_template")
            // resId is null when there is no current template.
            ServerRequestManager.getInstance2().reportAdShow(0, act.currentTemplateItem?.resId, 1, act.buildTemplateParam(act.currentTemplateItem))
        }
        act.onAdDismissed()
    }
}
