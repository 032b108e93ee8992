package com.lanbetec.opt

import com.melnetor.gallery.messageevent.PhotoEvent
import com.lanbetec.GalleryView

open class GalleryFaceSingleHelper : GalleryBaseHelper() {

    companion object {

        fun getPhotoPresenter(singleHelper: GalleryFaceSingleHelper?): GalleryPresenter {
            throw NullPointerException()
        }

        fun getGalleryView(singleHelper: GalleryFaceSingleHelper?): GalleryView {
            throw NullPointerException()
        }

        fun onPhotoEvent(singleHelper: GalleryFaceSingleHelper?, photoEvent: PhotoEvent) {
            throw NullPointerException()
        }
    }
}
