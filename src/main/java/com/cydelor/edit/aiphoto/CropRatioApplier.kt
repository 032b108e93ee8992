/*
 * A callback that applies a chosen ImageRatio to a crop view, locking the aspect ratio first.
 */
package com.cydelor.edit.aiphoto

import app.editor.effect.ImageRatio
import com.cydelor.editor.crop.CropImageView

private class CropRatioApplier(private val cropView: CropImageView) : (ImageRatio) -> Unit {
    override fun invoke(ratio: ImageRatio) {
        applyRatio(ratio)
    }

    private fun applyRatio(ratio: ImageRatio) {
        cropView.setFixedAspectRatio(true)
        // toInt truncates, so a 4.5 by 3 size is applied as 4 by 3.
        cropView.setAspectRatio(ratio.size.width.toInt(), ratio.size.height.toInt())
    }
}
