/*
 * Locks the crop view to the chosen ratio and stores, at this slot's index, a provider that later
 * crops the bitmap to a file 200 wide.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap
import com.cydelor.editor.crop.CropImageView
import app.editor.effect.ImageRatio

/**
 * Apply crop ratio and registers the crop-file provider for Duo mode.
 */
private class DuoCropRatioApplier(
    private val cropView: CropImageView,
    private val activity: AiToolVideoHugActivity,
    private val index: Int,
    private val bitmap: Bitmap
) : (ImageRatio) -> Unit {
    override fun invoke(ratio: ImageRatio) {
        cropView.setFixedAspectRatio(true)
        cropView.setAspectRatio(ratio.size.width, ratio.size.height)

        // Overwriting the slot replaces any provider set by an earlier ratio choice.
        activity.getPathProviders()[index] = {
            val width = 200
            val height = ratio.size.height * width / ratio.size.width
            cropToFile(cropView, bitmap, width, height)
        }
    }
}
