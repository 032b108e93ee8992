package com.cydelor.common.utils

import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * Names of groups, templates and styles. A server name is either plain text or a localized JSON
 * object such as {"cn":"..","en":"Recent"}; the English value is the default name.
 */
object PathNameUtils {

    private const val EN_KEY = "en"

    /**
     * The English value of a localized JSON name, the text itself when it is not JSON, "" for
     * null. With [lowerCase] the result is lower-cased.
     */
    fun getDefault(name: String?, lowerCase: Boolean): String {
        if (name.isNullOrEmpty()) return ""
        val value = englishValue(name) ?: name
        return if (lowerCase) value.lowercase(Locale.ROOT) else value
    }

    /** Same as [getDefault]. */
    fun formatName(name: String?, lowerCase: Boolean = false): String = getDefault(name, lowerCase)

    /** The default name of a group tab, or null when there is none. */
    fun formatShowName(showName: String?, lowerCase: Boolean): String? =
        getDefault(showName, lowerCase).ifEmpty { null }

    /** The default (English) name of a group, or null when there is none. */
    fun getGroupEnName(groupName: String?): String? = getDefault(groupName, false).ifEmpty { null }

    /** The default name shown for a template. */
    fun getShowName(resShowName: String?): String = getDefault(resShowName, false)

    /**
     * A key for comparing names: the default name lower-cased without spaces, "_" or "-", or null
     * when there is none.
     */
    fun normalizeName(name: String?): String? {
        val key = getDefault(name, true).replace(" ", "").replace("_", "").replace("-", "")
        return key.ifEmpty { null }
    }

    /** The last path segment without its extension, or null when there is none. */
    fun getNameFromPath(path: String?): String? {
        if (path.isNullOrEmpty()) return null
        val name = path.substringAfterLast('/').substringAfterLast('\\')
        val plain = if (name.lastIndexOf('.') > 0) name.substring(0, name.lastIndexOf('.')) else name
        return plain.ifEmpty { null }
    }

    /**
     * A file name for a URL or URI (scheme included): every character other than a letter, digit,
     * '.', '_' or '-' becomes '_'. A path without a scheme is returned as the same instance.
     */
    fun toFileName(path: String?): String? {
        if (path == null || !path.contains("://")) return path
        return path.replace(Regex("[^A-Za-z0-9._-]"), "_")
    }

    private fun englishValue(name: String): String? {
        val text = name.trim()
        if (!text.startsWith("{")) return null
        return try {
            val json = JSONObject(text)
            when {
                json.has(EN_KEY) -> json.optString(EN_KEY)
                json.keys().hasNext() -> json.optString(json.keys().next())
                else -> null
            }
        } catch (e: JSONException) {
            null
        }
    }
}
