/*
 * Locks the crop view to the picked ratio, then replaces the activity's path provider with one
 * that crops using that same ratio.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap

import app.editor.effect.ImageRatio

import com.cydelor.editor.crop.CropImageView

import kotlin.jvm.internal.Lambda

/** 选中比例后固定裁剪框比例，并更新裁剪回调 */
internal class CropRatioSelectLambda(
    private val cropView: CropImageView,
    private val act: AiPhotoVideoHugComposeAct,
    private val bitmap: Bitmap,
) : Lambda<Unit>(1), (ImageRatio) -> Unit {

    override fun invoke(ratio: ImageRatio) {
        val aspectWidth = ratio.size.width.toInt()
        val aspectHeight = ratio.size.height.toInt()
        cropView.setFixedAspectRatio(true)
        cropView.setAspectRatio(aspectWidth, aspectHeight)
        // A fresh CropRatioLambda replaces the previous provider, so a later path request uses the
        // newest ratio.
        act.setPathProvider(CropRatioLambda(act, cropView, bitmap, ratio))
    }
}
