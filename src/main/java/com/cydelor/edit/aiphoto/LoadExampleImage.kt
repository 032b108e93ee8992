/*
 * Saves a drawable resource as a JPEG in the activity's example-image file, then places that file
 * in slot 2 on the main thread and marks it as not chosen by the user. Any exception is only
 * logged.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable

import com.cydelor.common.utils.LogUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadExampleImage(activity: RefToVideoEditActivity, drawableResId: Int) {
    try {
        val drawable = activity.getResources().getDrawable(drawableResId, null)
        // A BitmapDrawable already holds a bitmap; any other drawable is drawn onto a new
        // ARGB_8888 bitmap at its intrinsic size.
        val bitmap = if (drawable is BitmapDrawable) {
            drawable.bitmap
        } else {
            val bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            bitmap
        }
        val file = activity.getExampleImageFile()
        file.outputStream().use {
            // The quality is 90, and use closes the stream even when compress throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // Decoding and writing run in the caller's context; only the activity updates switch to
        // the main thread.
        withContext(Dispatchers.Main) {
            activity.setCurrentImageIndex(2)  // 第二张图

            activity.applyImagePathStatic(file.absolutePath, centerCrop = false)
            activity.setHasUserImage(false)  // 示例图，非用户选择
            LogUtil.logI(activity.getLogTag(), "双图模式下清空所有图片后，加载示例图片到第二张位置，重置用户选择图片标记")
        }
    } catch (e: Exception) {
        LogUtil.logE(activity.getLogTag(), "Failed to load example image", e)
    }
}
