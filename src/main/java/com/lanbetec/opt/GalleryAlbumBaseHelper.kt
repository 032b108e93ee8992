package com.lanbetec.opt

import com.lanbetec.GalleryCallback2
import com.lanbetec.GalleryView

open class GalleryAlbumBaseHelper : GalleryCallback2 {

    companion object {

        fun getGalleryView(albumBaseHelper: GalleryAlbumBaseHelper?): GalleryView {
            throw NullPointerException()
        }
    }
}
