package com.cydelor.home.main.giftbox

import android.app.Activity
import ads.AdListener
import ads.AdManager

/** Plays the reward ad of a gift-box scene and reports it shown and closed. */
class GiftBoxManager private constructor() {

    companion object {
        private val shared by lazy { GiftBoxManager() }

        @JvmStatic
        fun getInstance(): GiftBoxManager = shared
    }

    /** False when the activity is closing or the scene could not show its ad. */
    fun show(
        activity: Activity,
        sceneId: String,
        dismissListener: GiftBoxDismissListener?,
        showListener: GiftBoxShowListener?
    ): Boolean {
        if (activity.isFinishing || activity.isDestroyed) return false
        return AdManager.show(sceneId, activity, object : AdListener {
            override fun onAdShown() {
                showListener?.onShow()
            }

            override fun onAdClosed() {
                dismissListener?.onDismiss()
            }
        })
    }
}
