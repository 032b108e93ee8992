// Stand-in for the maker's small HTTP request SDK (com.cydelor.network.shine), a working replacement over OkHttp: the default envelope parser.
package com.cydelor.network.shine.parser

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonParser
import com.cydelor.network.shine.exception.RequestException
import java.lang.reflect.Type

/**
 * Reads the server's envelope {"code": 200, "message"/"msg": "...", "data": ...}: a code other
 * than 200 (or 0) throws [RequestException] with the body's code and message; otherwise "data" is
 * converted to the requested type. A body that is not such an envelope is converted as a whole.
 * A String target gets a JSON string's text, or the element's JSON text otherwise.
 */
class DefaultParser : Parser {
    private val gson = Gson()

    override fun <T> parse(body: String, type: Type): T {
        val root: JsonElement = try {
            JsonParser.parseString(body)
        } catch (e: Exception) {
            // Not JSON: only a String target can take it.
            if (type == String::class.java) {
                @Suppress("UNCHECKED_CAST")
                return body as T
            }
            throw RequestException(-1, "unparsable response: ${e.message}", e)
        }
        var payload: JsonElement = root
        if (root.isJsonObject) {
            val obj = root.asJsonObject
            if (obj.has("code") && (obj.has("data") || obj.has("message") || obj.has("msg"))) {
                val code = runCatching { obj.get("code").asInt }.getOrDefault(-1)
                if (code != 200 && code != 0) {
                    val message = when {
                        obj.has("message") && !obj.get("message").isJsonNull -> obj.get("message").asString
                        obj.has("msg") && !obj.get("msg").isJsonNull -> obj.get("msg").asString
                        else -> null
                    }
                    throw RequestException(code, message)
                }
                payload = obj.get("data") ?: JsonNull.INSTANCE
            }
        }
        @Suppress("UNCHECKED_CAST")
        if (type == String::class.java) {
            return when {
                payload.isJsonNull -> null
                payload.isJsonPrimitive -> payload.asString
                else -> payload.toString()
            } as T
        }
        return try {
            gson.fromJson<T>(payload, type)
        } catch (e: Exception) {
            throw RequestException(-1, "cannot convert response to $type: ${e.message}", e)
        }
    }
}
