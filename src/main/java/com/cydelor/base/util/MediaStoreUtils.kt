package com.cydelor.base.util

import android.content.Context
import android.os.Environment
import com.cydelor.common.utils.LogUtil
import java.io.File

/** The gallery folder the app saves into, and copies of files into it. */
object MediaStoreUtils {
    const val IMAGE_TYPE = 1
    const val VIDEO_TYPE = 2

    /** The app's folder in the shared Movies directory, ending in "/". */
    @JvmStatic
    fun getGalleryDir(): String {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Vibe")
        dir.mkdirs()
        return dir.absolutePath + "/"
    }

    /**
     * Copies [srcPath] to [dstPath] in the gallery and returns the path of the copy, or null when
     * the copy failed. [type] is [IMAGE_TYPE] or [VIDEO_TYPE].
     */
    @JvmStatic
    fun copyToGallery(context: Context, srcPath: String, dstPath: String, type: Int): String? {
        return try {
            val dst = File(dstPath)
            dst.parentFile?.mkdirs()
            File(srcPath).copyTo(dst, overwrite = true)
            dst.absolutePath
        } catch (e: Exception) {
            LogUtil.log("MediaStoreUtils", "copy to gallery failed: $e")
            null
        }
    }
}
