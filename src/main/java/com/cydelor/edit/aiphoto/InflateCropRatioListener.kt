/*
 * When a ratio is chosen, the crop frame is locked to that ratio and pathProvider is replaced with
 * a closure that crops later, on demand.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap
import com.cydelor.editor.crop.CropImageView
import app.editor.effect.ImageRatio

/** 比例变化时固定裁剪框比例，并更新 pathProvider 闭包 */
internal class InflateCropRatioListener(
    private val cropView: CropImageView,
    private val activity: AiPhotographEditActivity,
    private val bitmap: Bitmap
) : (ImageRatio) -> Unit {
    override fun invoke(ratio: ImageRatio) {
        cropView.setFixedAspectRatio(true)
        cropView.setAspectRatio(ratio.size.second, ratio.size.first)
        // The output is 200 wide and first*200/second tall. For a size of (4, 3), the crop frame
        // is 3:4 and the output is 200×266 (integer division).
        activity.pathProvider = { cropToFile(cropView, bitmap, 200, ratio.size.first * 200 / ratio.size.second) }
    }
}
