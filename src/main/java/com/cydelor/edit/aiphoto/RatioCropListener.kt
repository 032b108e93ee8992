/*
 * For each chosen ratio, locks the crop view to a fixed aspect ratio and replaces the activity's
 * single-path provider with a new crop action.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap
import app.editor.effect.ImageRatio
import com.cydelor.editor.crop.CropImageView

internal class RatioCropListener(
    private val view: CropImageView,
    private val act: AiToolVideoHugComposeAct,
    private val bitmap: Bitmap,
) : (ImageRatio) -> Unit {
    override fun invoke(ratio: ImageRatio) {
        view.setFixedAspectRatio(true)
        // The second value is passed before the first, the same order CropToFileAction uses when
        // it divides by second.
        view.setAspectRatio(ratio.size.second, ratio.size.first)
        AiToolVideoHugComposeAct.setSinglePathProvider(act, CropToFileAction(act, view, bitmap, ratio))
    }
}
