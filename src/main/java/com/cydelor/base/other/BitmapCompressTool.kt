package com.cydelor.base.other

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream

/** Scales a picture down to a longest side and writes it next to the app's cache. */
object BitmapCompressTool {
    /** The longest side, in pixels, a compressed picture keeps. */
    @JvmStatic
    fun getMaxSize(): Int = 2048

    /**
     * Decodes [path] scaled so its longest side is at most [maxSize], and writes it in [format] at
     * [quality] into a new file beside the source ([toCache]: in the system temp folder). Null when
     * the picture cannot be read or written.
     */
    @JvmStatic
    fun compress(path: String, format: Bitmap.CompressFormat, quality: Int, maxSize: Int, toCache: Boolean): String? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > maxSize) sample *= 2
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return null
        val ext = if (format == Bitmap.CompressFormat.PNG) "png" else "jpg"
        val dir = if (toCache) File(System.getProperty("java.io.tmpdir") ?: "/tmp") else File(path).parentFile
        val out = File(dir, "compress_${System.currentTimeMillis()}_${File(path).nameWithoutExtension}.$ext")
        return try {
            FileOutputStream(out).use { bitmap.compress(format, quality, it) }
            out.path
        } catch (e: Exception) {
            null
        } finally {
            bitmap.recycle()
        }
    }
}
