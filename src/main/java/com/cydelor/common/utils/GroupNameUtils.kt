package com.cydelor.common.utils

/** A template group's English name: the "en" text of a localized JSON name, or the name itself. */
object GroupNameUtils {
    @JvmStatic
    fun getEnName(groupName: String?): String? {
        if (groupName.isNullOrEmpty()) return null
        if (groupName.trim().startsWith("{")) {
            return try {
                org.json.JSONObject(groupName).optString("en").ifEmpty { null }
            } catch (e: Exception) {
                groupName
            }
        }
        return groupName
    }
}
