/*
 * Supplies a cropped image path whose size follows the chosen ratio, with a fixed width of 200.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap

import app.editor.effect.ImageRatio

import com.cydelor.editor.crop.CropImageView

import kotlin.jvm.internal.Lambda

/** 以宽 200 按所选比例算出高度后裁剪图片 */
internal class CropRatioLambda(
    private val act: AiPhotoVideoHugComposeAct,
    private val cropView: CropImageView,
    private val bitmap: Bitmap,
    private val ratio: ImageRatio,
) : Lambda<String>(0), () -> String {
    override fun invoke(): String {
        val baseWidth = 200
        // Integer math truncates, so 16:9 gives 200 * 9 / 16 = 112 and 3:4 gives 266. The ratio's
        // width must not be 0.
        val baseHeight = baseWidth * ratio.size.height.toInt() / ratio.size.width.toInt()
        return act.cropStatic(cropView, bitmap, baseWidth, baseHeight)
    }
}
