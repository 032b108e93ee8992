package com.cydelor.home.main

import ads.AdListener
import app.analytics.AnalyticsTracker
import com.cydelor.base.dialog.PriorityDialogManager
import com.cydelor.base.manager.HomeActivityTracker
import com.cydelor.plutussdk.scene.SceneManager

/**
 * pageSource is cleared when a show fails and after a show, so a later ad is never tagged with an
 * old source.
 */
private class AdInterstitialCallback() : AdListener() {
    override fun onAdShowFailed() {
        HomeActivityTracker.pageSource = 0
    }

    override fun onAdClicked() {
    }

    override fun onAdClosed() {
    }

    override fun onAdShown() {
        AnalyticsTracker.sendAdjustEvent()
        // Only sources 1 and 2 have a show event; any other value sends only the Adjust event.
        when {
            HomeActivityTracker.pageSource == 1 -> {
                AnalyticsTracker.trackEvent("ad_preview_home_click_inter_show")
            }

            HomeActivityTracker.pageSource == 2 -> {
                AnalyticsTracker.trackEvent("ad_template_preview_back_inter_show")
            }
        }

        HomeActivityTracker.pageSource = 0
    }
}

private class SceneCloseListener(): SceneManager.SceneCallback {
    override fun onShowResult(scene: SceneManager, isShown: Boolean) {
        // A scene that was not shown produces no ad callback, so pageSource is cleared here
        // instead.
        if(!isShown) {
            HomeActivityTracker.pageSource = 0
        }
    }
}

private class CallbackRunnable(
    private val manager: PriorityDialogManager,
    private val request: PriorityDialogManager.DialogRequest
): Runnable {

    override fun run() {
        manager.onPriorityDialogDismissed(request)
    }

}

private class HideLoadingRunnable(private val activity: HomeActivity): Runnable {
    override fun run() {
        // This may run after the activity is closing; UI work is skipped then. progressView must
        // be set or this throws.
        if (!activity.isFinishing && !activity.isDestroyed) {
            val progressView = activity.progressView!!
            progressView.hide()
            activity.selectedTemplate?.let(activity::handleTemplateClick)
        }
    }

}
