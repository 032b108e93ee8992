/*
 * Handles a scene's placement 88 load result for the detail activity: on success, if the activity
 * is alive, no ad was displayed and the placement is on, it schedules a one-second delayed step
 * that shows the VIP dialog; every other outcome only logs.
 */
package com.cydelor.home.detail

import com.cydelor.common.utils.LogUtil
import com.cydelor.plutussdk.scene.SceneManager

import adshow.AdShowMonitor

import ads.AdManager

class SceneAdCallback(private val act: DetailVerticalAct) : SceneManager.SceneCallback {

    /**
     * Rechecks after the delay, since the activity may have been destroyed or another ad may have
     * started showing meanwhile.
     */
    private fun showDeferredAd(act: DetailVerticalAct) {
        val canShow = !act.isActivityDestroyed() && !AdShowMonitor.isShowing()
        if (canShow) {
            act.showVipDialog()
        }
    }

    override fun onLoadResult(scene: SceneManager, isLoaded: Boolean) {
        if (isLoaded) {
            val isDestroyed = act.let { h ->
                h.isActivityDestroyed()
            }
            if (isDestroyed || act.adDisplayed) {
                LogUtil.log("DetailVerticalActPage", "当前场景的广告下的影子原生广告:88拉取成功，影子广告上面的广告已关闭，不再展示影子广告")
            } else {
                val canShow = AdManager.isPlacementOn("88")
                if (canShow) {
                    LogUtil.log("DetailVerticalActPage", "当前场景的广告下的影子原生广告:88拉取成功，有库存且达到展示间隔，进行展示")
                    // When mHandler is null, nothing is scheduled.
                    act.mHandler?.postDelayed({ showDeferredAd(act) }, 1000)
                } else {
                    LogUtil.log("DetailVerticalActPage", "当前场景的广告下的影子原生广告:88拉取成功，没有达到展示要求，不展示")
                }
            }
        } else {
            LogUtil.log("DetailVerticalActPage", "当前场景的广告下的影子原生广告:88拉取失败")
        }
    }
}
