/*
 * Serializes the activity's new-tag flags with Gson into GroupNewTagList under the app files
 * directory; any exception is only printed.
 */
package com.cydelor.home.main

import com.google.gson.Gson
import com.cydelor.common.utils.AssetUtils

internal suspend fun saveNewTab(activity: HomeActivity) {
    try {
        val json = Gson().toJson(activity.newTagFlags)
        AssetUtils.writeText(json, activity.filesDir.toString() + "/GroupNewTagList")
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
