/*
 * Saves a cropped bitmap through the act with a base size derived from the given ratio.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap
import com.cydelor.editor.crop.CropImageView
import app.editor.effect.ImageRatio

internal class CropSaveAction(
    private val act: AiPhotographEditComposeAct,
    private val view: CropImageView,
    private val bitmap: Bitmap,
    private val ratio: ImageRatio,
) : Function0<String?> {
    override operator fun invoke(): String? {
        // The result is 200 times width divided by height, computed on truncated Ints with integer
        // division. For example, width 16 and height 9 give 3200/9 = 355, and a height below 1
        // throws ArithmeticException.
        return act.saveCroppedImageFor(
            view = view,
            bitmap = bitmap,
            baseWidth = 200,
            baseHeight = (200 * ratio.size.width.toInt()) / ratio.size.height.toInt()
        )
    }
}
