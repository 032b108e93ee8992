/*
 * Reacts to a picked ratio by locking the crop view to that ratio and giving the activity a crop
 * path provider built for it.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap
import app.editor.effect.ImageRatio
import com.cydelor.editor.crop.CropImageView

private class InflateCropViewRatioListener(
    private val view: CropImageView,
    private val act: AiPhotographEditComposeAct,
    private val bitmap: Bitmap,
) : Function1<ImageRatio, Unit> {
    override fun invoke(ratio: ImageRatio) {
        // Locks the frame to a fixed shape before its size is set.
        view.setFixedAspectRatio(true)
        // Both sides go through toInt(), so a size of 4 by 3 gives a 4:3 frame.
        view.setAspectRatio(ratio.size.first.toInt(), ratio.size.second.toInt())
        // Each pick replaces the previous provider.
        act.cropPathProvider = InflateCropViewRatioCropPath(act, view, bitmap, ratio)
    }
}
