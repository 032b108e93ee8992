package com.cydelor.base.util

import android.content.Context
import java.io.File

/** Folders of downloaded editor resources. */
object PathUtils {
    /** The folder the filter packages are unpacked into, one folder per filter id. */
    @JvmStatic
    fun getFilterDir(context: Context): String {
        val dir = File(context.filesDir, "filter")
        if (!dir.exists()) dir.mkdirs()
        return dir.absolutePath
    }
}
