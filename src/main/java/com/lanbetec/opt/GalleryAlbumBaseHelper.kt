package com.lanbetec.opt

import com.cydelor.base.BaseEditActivity
import com.lanbetec.GalleryView

/** The options that use any photo of the album (no face check). */
open class GalleryAlbumBaseHelper(activity: BaseEditActivity, iGallery: GalleryView) : GalleryBaseHelper(activity, iGallery) {

    companion object {

        fun getGalleryView(albumBaseHelper: GalleryAlbumBaseHelper?): GalleryView {
            return albumBaseHelper!!.iGallery
        }
    }
}
