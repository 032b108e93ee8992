/*
 * Helpers for the image edit screen: save a bitmap as a cache PNG and return its absolute path,
 * delete such a file later by path, turn any drawable into a new ARGB_8888 bitmap, and run a
 * runnable on a view's thread after two posts.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import com.cydelor.common.utils.LogUtil
import com.cydelor.editor.util.ImageUtil
import java.io.File

internal fun RefToImageEditActivity.cacheBitmap(bitmap: Bitmap): String? = saveBitmapToFile(bitmap)

internal fun View.postImageEditRunnable(runnable: Runnable) {
    postRunnableOnView(runnable)
}

internal fun Drawable.toImageEditBitmap(): Bitmap? = convertDrawableToBitmap(this)

/**
 * Saves through applicationContext but resolves the cache file from the activity; any exception is
 * logged under the activity's logTag and becomes null.
 */
private fun RefToImageEditActivity.saveBitmapToFile(bitmap: Bitmap): String? {
    return try {
        val path = ImageUtil.saveBitmap(applicationContext, bitmap, "png", 100)
        ImageUtil.getCacheFile(this, path)?.absolutePath
    } catch (e: Exception) {
        LogUtil.error(logTag, "cache style bitmap failed", e)
        null
    }
}

internal fun deleteImageEditFile(path: String?) {
    // Null or empty paths return at once, and any exception while deleting is swallowed, so a
    // missing file is a no-op.
    if (path.isNullOrEmpty()) return
    try {
        val target = File(path)
        if (target.exists()) target.delete()
    } catch (_: Exception) {
    }
}

private fun View.postRunnableOnView(runnable: Runnable) {
    post { postRunnableTwice(this, runnable) }
}

private fun postRunnableTwice(view: View, runnable: Runnable) {
    view.post { runRunnable(runnable) }
}

private fun runRunnable(runnable: Runnable) = runnable.run()

private fun convertDrawableToBitmap(drawable: Drawable): Bitmap? {
    // A BitmapDrawable is copied rather than drawn, giving a mutable ARGB_8888 bitmap; null when
    // it holds no bitmap.
    if (drawable is BitmapDrawable) return drawable.bitmap?.copy(Bitmap.Config.ARGB_8888, true)
    // A non-positive intrinsic size such as -1 becomes 1, so createBitmap gets a valid size.
    val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 1
    val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 1
    return try {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { bitmap ->
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
        }
    } catch (_: Exception) {
        null
    }
}
