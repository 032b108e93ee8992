/*
 * Stores the chosen ratio on the activity, then passes it to cropCallback. A null cropCallback is
 * skipped.
 */
package com.cydelor.edit.aiphoto

import app.editor.effect.ImageRatio

/** 比例选择监听器：更新 selectedRatio 并触发 cropCallback */
internal class RatioSelectionListener(
    private val activity: AiPhotoVideoHugActivity
) : (ImageRatio) -> Unit {
    override fun invoke(ratio: ImageRatio) {
        activity.selectedRatio = ratio
        activity.cropCallback?.invoke(ratio)
    }
}
