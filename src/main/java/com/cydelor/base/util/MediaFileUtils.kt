package com.cydelor.base.util

import android.content.Context
import java.io.File

/** Files the camera writes into. */
object MediaFileUtils {
    private fun dir(context: Context): File =
        (context.getExternalFilesDir("camera") ?: File(context.filesDir, "camera")).apply { mkdirs() }

    /** A new, not yet existing video file path. */
    @JvmStatic
    fun createVideoFile(context: Context): String = File(dir(context), "VID_${System.currentTimeMillis()}.mp4").path

    /** A new, not yet existing photo file path. */
    @JvmStatic
    fun createImageFile(context: Context): String = File(dir(context), "IMG_${System.currentTimeMillis()}.jpg").path
}
