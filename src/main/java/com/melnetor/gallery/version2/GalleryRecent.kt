package com.melnetor.gallery.version2

import android.content.Context
import com.cydelor.base.album.PhotoInfo
import com.cydelor.common.utils.SpUtils

/** The photos last used from the gallery, newest first, kept across visits. */
object GalleryRecent {
    private const val KEY = "gallery_recent_paths"

    /** Replaces the stored list with the paths of [list]. */
    @JvmStatic
    fun setRecentList(list: List<PhotoInfo>, context: Context) {
        SpUtils.putString(context, KEY, list.mapNotNull { it._data }.joinToString("\n"))
    }

    @JvmStatic
    fun getRecentPaths(context: Context): List<String> =
        (SpUtils.getString(context, KEY, "") ?: "").split('\n').filter { it.isNotEmpty() }
}
