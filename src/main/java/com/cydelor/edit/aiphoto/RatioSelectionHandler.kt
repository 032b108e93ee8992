/*
 * Saves the picked ratio on the activity, then passes it to the crop callback if one is set.
 */
package com.cydelor.edit.aiphoto

import app.editor.effect.ImageRatio

private class RatioSelectionHandler(private val activity: AiPhotographEditActivity) :
    (ImageRatio) -> Unit {
    override fun invoke(ratio: ImageRatio) {
        activity.selectedRatio = ratio
        activity.cropCallback?.invoke(ratio)
    }
}
