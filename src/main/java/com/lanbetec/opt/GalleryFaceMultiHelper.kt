package com.lanbetec.opt

import com.melnetor.gallery.messageevent.PhotoEvent

open class GalleryFaceMultiHelper : GalleryFaceBaseHelper() {

    companion object {

        fun getPhotoPresenter(multiHelper: GalleryFaceMultiHelper?): GalleryPresenter {
            throw NullPointerException()
        }

        fun onPhotoEvent(multiHelper: GalleryFaceMultiHelper?, photoEvent: PhotoEvent) {
            throw NullPointerException()
        }
    }
}
