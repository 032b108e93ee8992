package com.melnetor.gallery

import com.melnetor.gallery.callback.Callback

/** The gallery screen in front (set on resume, cleared on pause); the gallery views report to it. */
object GalleryCallback {
    @JvmStatic
    var callback: Callback? = null
        private set

    @JvmStatic
    fun setCallback(callback: Callback?) {
        this.callback = callback
    }
}
