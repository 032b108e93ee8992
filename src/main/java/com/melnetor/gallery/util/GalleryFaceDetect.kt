package com.melnetor.gallery.util

import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.SpUtils

/**
 * Remembers which photo paths were found to hold a face, across gallery visits: loaded when a
 * gallery opens ([get]), stored when it closes ([save]).
 */
object GalleryFaceDetect {
    private const val KEY = "gallery_face_detect"
    private val faces = mutableMapOf<String, Boolean>()

    @JvmStatic
    fun get(): MutableMap<String, Boolean> {
        if (faces.isEmpty()) {
            (SpUtils.getString(AppContextHolder.appContext, KEY, "") ?: "").split('\n').filter { it.isNotEmpty() }.forEach {
                faces[it.substringBeforeLast('|')] = it.substringAfterLast('|') == "1"
            }
        }
        return faces
    }

    @JvmStatic
    fun save() {
        SpUtils.putString(AppContextHolder.appContext, KEY, faces.entries.joinToString("\n") { it.key + "|" + (if (it.value) "1" else "0") })
    }
}
