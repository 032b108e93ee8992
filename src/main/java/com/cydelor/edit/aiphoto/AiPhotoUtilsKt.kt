/*
 * Crops a bitmap to a CropImageView's current rectangle and saves it as a PNG file, reads fields
 * from a possibly null TemplateItem with a fixed fallback for null, and delays a Runnable by two
 * posts to a view's queue.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap
import android.view.View
import com.cydelor.base.bean.TemplateItem
import com.cydelor.common.utils.LogUtil
import com.cydelor.editor.crop.CropImageView
import com.cydelor.editor.util.ImageUtil

fun cropToFile(view: CropImageView, bitmap: Bitmap, w: Int, h: Int): String? =
    cropAndSave(view, bitmap, w, h)

/** Runs [r] after two successive posts to this view's message queue. */
fun View.postRunnable(r: Runnable) {
    post2(r)
}

private fun cropAndSave(
    cropImageView: CropImageView, bmp: Bitmap, minW: Int, minH: Int
): String? {
    val r = cropImageView.transformRectF
    // A rectangle smaller than the minimum in either dimension gives null; for example, 300 by 200
    // with minW and minH of 256 fails on height.
    if (r == null || !(r.width() >= minW && r.height() >= minH)) return null
    val cropped = ImageUtil.cropBitmap(bmp, r)
    if (cropped == null || cropped.isRecycled) return null
    LogUtil.log(
        "AiPhotoVideoHugPage",
        "crop done, Crop Rect = $r ; w=${bmp.width} , h=${bmp.height} ; then w=${cropped.width} , h=${cropped.height}"
    )
    val savedPath = ImageUtil.saveBitmap(cropImageView.context, cropped, "png", 100)
    // Only the cropped copy is recycled; bmp still belongs to the caller.
    cropped.recycle()
    return ImageUtil.getSavedFile(cropImageView.context, savedPath)?.absolutePath
}

val TemplateItem?.lastFrameUrl: String
    get() = this?.v3PreviewUrl ?: ""

fun TemplateItem?.presetUrl(): String? {
    val raw = this?.v5PreviewUrl ?: return null
    // Keeps the text before the first '#', so "a.png#b" gives "a.png". split always returns at
    // least one part, so the result is null only without v5PreviewUrl.
    val parts = raw.split('#')
    return parts.getOrNull(0)
}

fun TemplateItem?.supportMultiImages(): Boolean {
    val extra = this?.extraObject
    // A null item, extraObject or single all allow multiple images.
    val single = if (this != null && extra != null) extra.single ?: false else false
    return !single
}

fun TemplateItem?.isFrameAiVideo(): Boolean {
    val i = this ?: return false
    return i.extraObject?.frame ?: false
}

private fun View.post2(r: Runnable) {
    post { postRunOnNextFrame(this, r) }
}

private fun postRunOnNextFrame(view: View, r: Runnable) {
    view.post { runRunnable(r) }
}

private fun runRunnable(r: Runnable) { r.run() }
