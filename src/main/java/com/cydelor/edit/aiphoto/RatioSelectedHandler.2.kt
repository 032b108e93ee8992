/*
 * Stores each ratio chosen in the selector on the activity as its selected ratio.
 */
package com.cydelor.edit.aiphoto

import app.editor.effect.ImageRatio

/**
 * 比例选择回调
 */
internal class RefToImageRatioSelectedHandler(private val activity: RefToImageEditActivity) : (ImageRatio) -> Unit {
    override fun invoke(ratio: ImageRatio) {
        activity.selectedRatio = ratio
    }
}
