package helper

import android.content.Context
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import signing.SignUtil
import java.io.File

/**
 * Small keyed cache of the AI flows (compressed copies and uploaded URLs of input images), kept
 * as JSON in the app's preferences, plus the md5 keys and upload parts those flows build.
 */
object CacheHelper {
    private const val PREFS = "ai_task_cache"
    private val gson = Gson()

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The value stored under [key] as a [type], or null when none (or unreadable). */
    @JvmStatic
    fun <T> getCache(context: Context, key: String, type: Class<T>): T? {
        val json = prefs(context).getString(key, null) ?: return null
        return runCatching { gson.fromJson(json, type) }.getOrNull()
    }

    @JvmStatic
    fun putCache(context: Context, key: String, value: Any) {
        prefs(context).edit().putString(key, gson.toJson(value)).apply()
    }

    @JvmStatic
    fun removeCache(context: Context, key: String) {
        prefs(context).edit().remove(key).apply()
    }

    /** Hex md5 of [text]. */
    @JvmStatic
    fun md5(text: String): String = SignUtil.md5(text)

    /** Hex md5 of the file's content. */
    @JvmStatic
    fun fileMd5(file: File): String = SignUtil.fileMd5(file)

    /** A multipart file part named [partName] carrying the file at [path], sent as [fileName]. */
    @JvmStatic
    fun createFilePart(path: String, partName: String, fileName: String): MultipartBody.Part {
        val file = File(path)
        val ext = file.name.substringAfterLast('.', "")
        val name = if (ext.isEmpty() || fileName.endsWith(".$ext")) fileName else "$fileName.$ext"
        return MultipartBody.Part.createFormData(partName, name, file.asRequestBody("image/*".toMediaTypeOrNull()))
    }
}
