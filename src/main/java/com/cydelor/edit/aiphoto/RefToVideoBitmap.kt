/*
 * Same helpers for the video edit screen: save a bitmap as a cache PNG and return its absolute
 * path, delete such a file by path, and turn a drawable into a new ARGB_8888 bitmap.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.cydelor.common.utils.LogUtil
import com.cydelor.editor.util.ImageUtil
import java.io.File

internal fun RefToVideoEditActivity.cacheBitmap(bitmap: Bitmap): String? = saveBitmapToFile(bitmap)

internal fun Drawable.toBitmap(): Bitmap? = convertDrawableToBitmap(this)

/**
 * Any exception from saving or from resolving the cache file is logged under the activity's logTag
 * and turned into null.
 */
private fun RefToVideoEditActivity.saveBitmapToFile(bitmap: Bitmap): String? {
    return try {
        val path = ImageUtil.saveBitmap(applicationContext, bitmap, "png", 100)
        ImageUtil.getCacheFile(this, path)?.absolutePath
    } catch (e: Exception) {
        LogUtil.error(logTag, "cache style bitmap failed", e)
        null
    }
}

internal fun cacheDelete(path: String?) {
    if (path.isNullOrEmpty()) return
    try {
        val target = File(path)
        if (target.exists()) {
            target.delete()
        }
    } catch (_: Exception) {
    }
}

private fun convertDrawableToBitmap(drawable: Drawable): Bitmap? {
    if (drawable is BitmapDrawable) {
        return drawable.bitmap?.copy(Bitmap.Config.ARGB_8888, true)
    }
    // A non-positive intrinsic size such as -1 becomes 1, so createBitmap always gets a positive
    // width and height.
    val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 1
    val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 1
    return try {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        bitmap
    } catch (_: Exception) {
        null
    }
}
