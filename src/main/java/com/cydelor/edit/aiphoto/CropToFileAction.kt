/*
 * Crops the held bitmap through the crop view at a fixed width and returns the String that
 * cropToFile produces.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap
import app.editor.effect.ImageRatio
import com.cydelor.editor.crop.CropImageView

/**
 * Multiplies before dividing, so size (3, 4) gives height 3*200/4 = 150, and integer division
 * truncates (16, 9) to 355.
 */
internal class CropToFileAction(
    private val act: AiToolVideoHugComposeAct,
    private val view: CropImageView,
    private val bitmap: Bitmap,
    private val ratio: ImageRatio,
) : () -> String {
    // Output is 200 wide; the height follows the selected ratio.
    override fun invoke(): String =
        AiToolVideoHugComposeAct.cropToFile(
            act,
            view,
            bitmap,
            200,
            ratio.size.first * 200 / ratio.size.second,
        )
}
