package json

/**
 * Reads one value out of a JSON text without parsing it: the text after a key marker such as
 * `en":"` up to the next quote.
 */
object JsonValueExtractor {

    /** The value after [keyMarker] in [jsonStr], or null when the marker or the closing quote is missing. */
    fun getValueFromJsonStr(keyMarker: String, jsonStr: String?): String? {
        if (jsonStr.isNullOrEmpty() || keyMarker.isEmpty()) return null
        val start = jsonStr.indexOf(keyMarker)
        if (start < 0) return null
        val valueStart = start + keyMarker.length
        val end = jsonStr.indexOf('"', valueStart)
        if (end < 0) return null
        return jsonStr.substring(valueStart, end)
    }
}
