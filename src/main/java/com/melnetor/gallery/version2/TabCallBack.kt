package com.melnetor.gallery.version2

/** Told when the gallery switches tabs. */
interface TabCallBack {
    fun onTabChanged(tabMode: Int)
}
