package com.cydelor.home.main.giftbox

import android.app.Activity
import ads.AdListener
import ads.AdManager
import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.scene.SceneManager

/**
 * Shows the gift-box interstitial of a scene when home comes back to the front. When the scene has
 * no ad ready nothing shows: a load is started and its result goes to the fallback callback.
 */
class GiftBoxAdHelper private constructor() {

    companion object {
        private const val TAG = "GiftBoxAdHelper"
        private val shared by lazy { GiftBoxAdHelper() }

        @JvmStatic
        fun getInstance(): GiftBoxAdHelper = shared
    }

    private var listener: AdListener? = null
    private var fallback: SceneManager.SceneCallback? = null

    /** True when the scene's ad was shown; the listener then hears its close or failure. */
    fun showAd(
        activity: Activity,
        listener: AdListener,
        fallback: SceneManager.SceneCallback,
        adId: String,
    ): Boolean {
        if (activity.isFinishing || !AdManager.isEnabled(adId)) return false
        this.listener = listener
        this.fallback = fallback
        if (AdManager.canShow(adId)) {
            LogUtil.log(TAG, "show gift-box ad $adId")
            return AdManager.show(adId, AdManager.showContext(activity), listener)
        }
        LogUtil.log(TAG, "gift-box ad $adId not ready, loading")
        AdManager.load(adId, fallback)
        return false
    }

    /** Drops the listeners of the last show. */
    fun release() {
        listener = null
        fallback = null
    }
}
