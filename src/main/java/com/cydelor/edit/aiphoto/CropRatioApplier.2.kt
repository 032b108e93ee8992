/*
 * Locks the crop view to a chosen ratio and stores a deferred crop of the bitmap as the activity's
 * path provider.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap
import app.editor.effect.ImageRatio
import com.cydelor.editor.crop.CropImageView

private class AiPhotographCropRatioApplier(
    private val view: CropImageView,
    private val activity: AiPhotographEditActivity,
    private val bitmap: Bitmap,
) : (ImageRatio) -> Unit {
    override fun invoke(ratio: ImageRatio) {
        view.setFixedAspectRatio(true)
        view.setAspectRatio(ratio.size.height.toInt(), ratio.size.width.toInt())
        // Cropping runs only when the provider is called; a 16 by 9 ratio gives sizes 200 and
        // 16*200/9 = 355.
        activity.pathProvider = {
            view.cropBitmap(
                bitmap,
                200,
                ratio.size.width.toInt() * 200 / ratio.size.height.toInt(),
            )
        }
    }
}
