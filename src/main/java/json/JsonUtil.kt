package json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Gson helpers for the network layer. fromJson gives null for a null or empty string (Gson's own
 * rule) and lets Gson's parse errors through to the caller.
 */
object JsonUtil {
    @JvmStatic
    val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

    @JvmStatic
    fun toJson(any: Any?): String = gson.toJson(any)

    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T = gson.fromJson(json, clazz)

    @JvmStatic
    fun <T> fromJson(json: String?, type: Type): T = gson.fromJson<T>(json, type)

    @JvmStatic
    fun <T> fromJsonList(json: String?, clazz: Class<T>): List<T> =
        gson.fromJson(json, TypeToken.getParameterized(List::class.java, clazz).type)
}
