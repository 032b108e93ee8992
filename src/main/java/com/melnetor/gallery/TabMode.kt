package com.melnetor.gallery

import androidx.annotation.IntDef

/** Gallery tabs: photos, videos, faces. */
@IntDef(TabMode.PHOTO, TabMode.VIDEO, TabMode.FACE)
@Retention(AnnotationRetention.SOURCE)
annotation class TabMode {
    companion object {
        const val PHOTO = 0
        const val VIDEO = 1
        const val FACE = 2
    }
}
