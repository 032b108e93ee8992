package com.melnetor.gallery.util

import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.SpUtils

/**
 * Remembers which photo paths were found damaged, across gallery visits: loaded when a gallery
 * opens ([get]), stored when it closes ([save]).
 */
object GalleryDamageDetect {
    private const val KEY = "gallery_damage_detect"
    private val damaged = mutableSetOf<String>()

    @JvmStatic
    fun get(): MutableSet<String> {
        if (damaged.isEmpty()) {
            (SpUtils.getString(AppContextHolder.appContext, KEY, "") ?: "").split('\n').filter { it.isNotEmpty() }.forEach { damaged.add(it) }
        }
        return damaged
    }

    @JvmStatic
    fun save() {
        SpUtils.putString(AppContextHolder.appContext, KEY, damaged.joinToString("\n"))
    }
}
