package com.cydelor.edit.aiphoto

import com.cydelor.base.AppSettings2

internal fun generateIfReady(act: AiPhotoExpandComposeAct) {
    if (isDestroyed(act)) return
    val resultPath = getResultPath(act)
    val params = getExpandParams(act)
    // Returns silently unless there is a non-empty result path and expand params, so no ad is
    // shown then.
    if (resultPath.isNullOrEmpty() || params == null) return

    if (AppSettings2.shouldSkipRewardAd(false)) {
        act.openFaceFusion()
    } else {
        // Otherwise the generation step runs only once the reward ad is done.
        act.showRewardAd(Runnable { callGenerate(act) })
    }
}

private fun callGenerate(act: AiPhotoExpandComposeAct) {
    act.openFaceFusion()
}
