/*
 * Crops a bitmap to a CropImageView's current crop rectangle, writes the result as a cache PNG and
 * returns its path, and runs a runnable on a view's thread only after two rounds of posting.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap
import android.view.View
import com.cydelor.common.utils.LogUtil
import com.cydelor.editor.crop.CropImageView
import com.cydelor.editor.util.ImageUtil

internal fun CropImageView.cropBitmap(bitmap: Bitmap, minWidth: Int, minHeight: Int): String? {
    return cropAndSaveBitmap(bitmap, minWidth, minHeight)
}

internal fun View.postCropRunnable(runnable: Runnable) {
    postRunnableOnView(runnable)
}

/**
 * Returns null when there is no crop rect, when the rect is below either minimum (80x200 against
 * 100x100 fails on width), or when cropping fails; the caller's source bitmap is not recycled.
 */
private fun CropImageView.cropAndSaveBitmap(bitmap: Bitmap, minWidth: Int, minHeight: Int): String? {
    val cropRect = transformRectF ?: return null
    if (cropRect.width() < minWidth || cropRect.height() < minHeight) return null
    val cropped = ImageUtil.crop(bitmap, cropRect) ?: return null
    if (cropped.isRecycled) return null
    LogUtil.debug(
        "AiPhotoVideoHugPage",
        "crop done, Crop Rect = $cropRect ; w=${bitmap.width} , h=${bitmap.height} ; then w=${cropped.width} , h=${cropped.height}"
    )
    val path = ImageUtil.saveBitmap(context, cropped, "png", 100)
    cropped.recycle()
    return ImageUtil.getCacheFile(context, path)?.absolutePath
}

private fun View.postRunnableOnView(runnable: Runnable) {
    post { postRunnableTwice(this, runnable) }
}

private fun postRunnableTwice(view: View, runnable: Runnable) {
    view.post { runRunnable(runnable) }
}

private fun runRunnable(runnable: Runnable) = runnable.run()
