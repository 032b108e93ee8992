/*
 * A callback that stores the chosen ImageRatio on the activity; invoke forwards it through a
 * private handler.
 */
package com.cydelor.edit.aiphoto

import app.editor.effect.ImageRatio

class RefToVideoRatioSelectedHandler(private val activity: RefToVideoEditActivity) : (ImageRatio) -> Unit {
    override fun invoke(ratio: ImageRatio) {
        onRatioSelected(ratio)
    }

    private fun onRatioSelected(ratio: ImageRatio) {
        activity.setSelectedRatio(ratio)
    }
}
