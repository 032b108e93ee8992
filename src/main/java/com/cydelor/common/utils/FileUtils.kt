package com.cydelor.common.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

/**
 * File helpers: delete, size, folder creation and the path behind a uri.
 */
object FileUtils {

    /** Deletes [file], a folder with everything in it; true when nothing is left. */
    @JvmStatic
    fun delete(file: File?): Boolean {
        if (file == null || !file.exists()) return true
        return file.deleteRecursively()
    }

    @JvmStatic
    fun deleteFile(path: String?): Boolean = if (path.isNullOrEmpty()) true else delete(File(path))

    /** The size of the file at [path] in bytes, 0 when it is missing. */
    @JvmStatic
    fun getFileSize(path: String?): Long {
        if (path.isNullOrEmpty()) return 0L
        val file = File(path)
        return if (file.isFile) file.length() else 0L
    }

    /** Creates the folder at [path] and its parents; true when it exists afterwards. */
    @JvmStatic
    fun prepareFolder(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val dir = File(path)
        return dir.isDirectory || dir.mkdirs()
    }

    /**
     * The file path behind [uri]: the path of a file uri, or the media store's data column for a
     * content uri; null when it has none.
     */
    @JvmStatic
    fun getPathFromUri(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        if (uri.scheme != ContentResolver.SCHEME_CONTENT) return null
        return try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
                ?.use { c -> if (c.moveToFirst()) c.getString(0) else null }
        } catch (e: Exception) {
            null
        }
    }
}
