package com.melnetor.gallery.version2

import android.view.View
import android.view.ViewGroup

/** A tile the gallery grid shows before the media (e.g. the camera tile). */
interface GalleryHeaderItem {
    fun createView(parent: ViewGroup): View
}
