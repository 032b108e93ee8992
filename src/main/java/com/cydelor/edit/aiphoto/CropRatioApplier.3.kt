/*
 * Locks the crop view to the chosen ratio and registers a provider that later crops the bitmap to
 * a file of matching size.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap
import com.cydelor.editor.crop.CropImageView
import app.editor.effect.ImageRatio

/**
 * Apply crop ratio and registers the crop-file provider for single-image mode.
 */
private class AiToolVideoHugCropRatioApplier(
    private val cropView: CropImageView,
    private val activity: AiToolVideoHugActivity,
    private val bitmap: Bitmap
) : (ImageRatio) -> Unit {
    override fun invoke(ratio: ImageRatio) {
        cropView.setFixedAspectRatio(true)
        cropView.setAspectRatio(ratio.size.width, ratio.size.height)

        activity.setPathProvider {
            val width = 200
            // Height follows the ratio by integer division at width 200: a 9 by 16 ratio gives
            // 16*200/9 = 355.
            val height = ratio.size.height * width / ratio.size.width
            cropToFile(cropView, bitmap, width, height)
        }
    }
}
