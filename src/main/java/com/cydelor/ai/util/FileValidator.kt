package com.cydelor.ai.util

import android.graphics.BitmapFactory
import java.io.File

/** Checks that an input file can be sent: it exists, is a readable non-empty file. */
object FileValidator {
    @JvmStatic
    fun isValid(file: File?): Boolean = file != null && file.isFile && file.canRead() && file.length() > 0

    @JvmStatic
    fun isValid(path: String?): Boolean = !path.isNullOrEmpty() && isValid(File(path))

    /** A valid file whose header decodes as an image. */
    @JvmStatic
    fun isImage(file: File?): Boolean {
        if (!isValid(file)) return false
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file!!.absolutePath, opts)
        return opts.outWidth > 0 && opts.outHeight > 0
    }
}
