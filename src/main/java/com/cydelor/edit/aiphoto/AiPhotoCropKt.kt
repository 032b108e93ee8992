/*
 * Crops a bitmap to the crop view's current rectangle, saves the result as a full-quality PNG and
 * returns the saved file's absolute path, or null when any step fails. It also adds a View helper
 * that defers work by two posts.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap
import android.view.View
import com.cydelor.common.utils.LogUtil
import com.cydelor.editor.crop.CropImageView
import com.cydelor.editor.util.ImageUtil

// 裁剪 图片请求
fun cropAndSaveImage(
    cropImageView: CropImageView,
    bitmap: Bitmap,
    minCropWidth: Int,
    minCropHeight: Int
): String? {
    val transformRnDRectF = cropImageView.transformRectF ?: return null
    // A rectangle below the minimum on either side yields null; for example, 300x500 against a
    // minimum of 400x400 returns null.
    if (transformRnDRectF.width() < minCropWidth || transformRnDRectF.height() < minCropHeight) {
        return null
    }

    val cropBitmap = ImageUtil.cropBitmap(bitmap, transformRnDRectF) ?: return null
    if (cropBitmap.isRecycled) {
        return null
    }
    val beforeW = bitmap.width
    val beforeH = bitmap.height
    val afterW = cropBitmap.width
    val afterH = cropBitmap.height
    LogUtil.log(
        "AiPhotoVideoHugPage",
        "crop done, Crop Rect = $transformRnDRectF ; w=${beforeW} , h=${beforeH} ; then w=$afterW , h=$afterH"
    )
    val url: String = ImageUtil.saveBitmap(cropImageView.context, cropBitmap, "png", 100)

    // The bitmap is recycled only after saveBitmap has been given it.
    cropBitmap.recycle()
    return ImageUtil.getFile(cropImageView.context, url)?.absolutePath
}

fun View.postSafely(runnable: Runnable) {
    post {
        // 连续两次 post，推迟执行
        post { runnable.run() }
    }
}
