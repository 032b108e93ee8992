package com.cydelor.common.utils

import android.content.Context
import java.io.File

/**
 * Reads and writes small text files in the app's folders and in its assets, and does the plain
 * file chores (create, copy, delete). Readers answer null when the file is missing or unreadable.
 */
object AssetUtils {

    private const val ASSET_URI_PREFIX = "file:///android_asset/"
    private const val TAG = "AssetUtils"

    /** Text of the file at [path], or null when it is missing or unreadable. */
    @JvmStatic
    fun readFile(context: Context?, path: String?): String? {
        if (path.isNullOrEmpty()) return null
        return try {
            val file = File(path)
            if (file.isFile) file.readText(Charsets.UTF_8) else null
        } catch (e: Exception) {
            LogUtil.warn(TAG, "readFile $path: $e")
            null
        }
    }

    @JvmStatic
    fun readFileText(context: Context?, path: String?): String? = readFile(context, path)

    /** Writes [text] to [path], creating its folder; false when it could not be written. */
    @JvmStatic
    fun writeFile(text: String?, path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        return try {
            val file = File(path)
            file.parentFile?.mkdirs()
            file.writeText(text ?: "", Charsets.UTF_8)
            true
        } catch (e: Exception) {
            LogUtil.warn(TAG, "writeFile $path: $e")
            false
        }
    }

    @JvmStatic
    fun writeText(text: String?, path: String?): Boolean = writeFile(text, path)

    /** Text of the asset at [assetPath] (e.g. "config/aitools.json"), or null when missing. */
    @JvmStatic
    fun readAsset(context: Context?, assetPath: String?): String? {
        if (context == null || assetPath.isNullOrEmpty()) return null
        return try {
            context.assets.open(assetPath.removePrefix(ASSET_URI_PREFIX)).use {
                it.readBytes().toString(Charsets.UTF_8)
            }
        } catch (e: Exception) {
            LogUtil.warn(TAG, "readAsset $assetPath: $e")
            null
        }
    }

    @JvmStatic
    fun readAssetText(context: Context?, assetPath: String?): String? = readAsset(context, assetPath)

    @JvmStatic
    fun readAssetFile(context: Context?, assetPath: String?): String? = readAsset(context, assetPath)

    /** True for a path inside the app's assets rather than on disk. */
    @JvmStatic
    fun isAssetPath(path: String?): Boolean =
        path != null && (path.startsWith(ASSET_URI_PREFIX) || path.startsWith("assets/"))

    @JvmStatic
    fun isFileExist(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    /** Creates the folder at [dirPath] with its parents; true when it exists afterwards. */
    @JvmStatic
    fun createDirs(dirPath: String?): Boolean {
        if (dirPath.isNullOrEmpty()) return false
        val dir = File(dirPath)
        return dir.isDirectory || dir.mkdirs()
    }

    /** Creates an empty file at [path] (and its folder) unless it exists; true when it exists. */
    @JvmStatic
    fun createFile(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        return try {
            val file = File(path)
            file.parentFile?.mkdirs()
            file.exists() || file.createNewFile()
        } catch (e: Exception) {
            LogUtil.warn(TAG, "createFile $path: $e")
            false
        }
    }

    /** The last segment of [path], e.g. "a/b/c.mp3" gives "c.mp3". */
    @JvmStatic
    fun getFileName(path: String?): String {
        if (path.isNullOrEmpty()) return ""
        return path.trimEnd('/', File.separatorChar).substringAfterLast('/').substringAfterLast(File.separatorChar)
    }

    /** Deletes [file], a folder with everything in it. */
    @JvmStatic
    fun deleteFile(file: File?): Boolean = file != null && (!file.exists() || file.deleteRecursively())

    @JvmStatic
    fun deleteFile(path: String?): Boolean = !path.isNullOrEmpty() && deleteFile(File(path))

    /** Copies [from] over [to], creating its folder. */
    @JvmStatic
    fun copyFile(from: File?, to: File?): Boolean {
        if (from == null || to == null || !from.exists()) return false
        return try {
            to.parentFile?.mkdirs()
            from.copyRecursively(to, overwrite = true)
        } catch (e: Exception) {
            LogUtil.warn(TAG, "copyFile $from -> $to: $e")
            false
        }
    }
}
