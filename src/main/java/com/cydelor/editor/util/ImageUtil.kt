package com.cydelor.editor.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.media.MediaScannerConnection
import android.os.Environment
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/** Crops bitmaps and saves them in the app's cache, from where they can be copied to the album. */
object ImageUtil {
    private const val TAG = "ImageUtil"
    private const val CACHE_DIR = "crop"

    /**
     * The part of [bitmap] inside [rect] (bitmap pixels), the rect first clamped to the bitmap; null
     * when nothing of it lies inside the bitmap.
     */
    @JvmStatic
    fun cropBitmap(bitmap: Bitmap?, rect: RectF?): Bitmap? {
        if (bitmap == null || rect == null || bitmap.isRecycled) return null
        val left = rect.left.coerceIn(0f, bitmap.width.toFloat()).toInt()
        val top = rect.top.coerceIn(0f, bitmap.height.toFloat()).toInt()
        val right = rect.right.coerceIn(0f, bitmap.width.toFloat()).toInt()
        val bottom = rect.bottom.coerceIn(0f, bitmap.height.toFloat()).toInt()
        if (right - left <= 0 || bottom - top <= 0) return null
        val cropped = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top)
        // createBitmap hands back the source itself for a whole-image rect; callers recycle the crop.
        return if (cropped === bitmap) bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false) else cropped
    }

    @JvmStatic
    fun crop(bitmap: Bitmap?, rect: RectF?): Bitmap? = cropBitmap(bitmap, rect)

    @JvmStatic
    fun clipBitmap(bitmap: Bitmap?, rect: RectF?): Bitmap? = cropBitmap(bitmap, rect)

    /**
     * Writes [bitmap] into the app's cache as a new file with the [extension]'s format ("png",
     * "webp", otherwise JPEG) and returns the file's name, which getCacheFile resolves; "" when the
     * write fails.
     */
    @JvmStatic
    fun saveBitmap(context: Context, bitmap: Bitmap, extension: String, quality: Int): String {
        val ext = extension.trimStart('.').lowercase().ifEmpty { "jpg" }
        val format = when (ext) {
            "png" -> Bitmap.CompressFormat.PNG
            "webp" -> Bitmap.CompressFormat.WEBP
            else -> Bitmap.CompressFormat.JPEG
        }
        val dir = File(context.cacheDir, CACHE_DIR).apply { mkdirs() }
        val file = File(dir, "crop_${System.currentTimeMillis()}_${System.nanoTime() % 100000}.$ext")
        return try {
            if (!FileOutputStream(file).use { bitmap.compress(format, quality, it) }) throw IOException("compress returned false")
            file.name
        } catch (e: IOException) {
            Log.e(TAG, "save failed", e)
            file.delete()
            ""
        }
    }

    @JvmStatic
    fun saveToCache(context: Context, bitmap: Bitmap, extension: String, quality: Int): String =
        saveBitmap(context, bitmap, extension, quality)

    /** The file that saveBitmap wrote under [name] (an absolute path is taken as it is), or null. */
    @JvmStatic
    fun getCacheFile(context: Context, name: String?): File? {
        if (name.isNullOrEmpty()) return null
        val file = File(name).takeIf { it.isAbsolute } ?: File(File(context.cacheDir, CACHE_DIR), name)
        return file.takeIf { it.isFile }
    }

    @JvmStatic
    fun getFile(context: Context, name: String?): File? = getCacheFile(context, name)

    @JvmStatic
    fun toFile(context: Context, name: String?): File? = getCacheFile(context, name)

    @JvmStatic
    fun getSavedFile(context: Context, name: String?): File? = getCacheFile(context, name)

    /**
     * Copies the saved file [name] into the app's pictures folder, has the media scanner add it to
     * the album, and returns the copy; null when the file is missing or the copy fails.
     */
    @JvmStatic
    fun updateAlbum(context: Context, name: String?): File? {
        val source = getCacheFile(context, name) ?: return null
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: return null
        return try {
            val target = source.copyTo(File(dir.apply { mkdirs() }, source.name), overwrite = true)
            MediaScannerConnection.scanFile(context, arrayOf(target.absolutePath), null, null)
            target
        } catch (e: IOException) {
            Log.e(TAG, "album copy failed", e)
            null
        }
    }
}
