package com.lanbetec.opt

import com.melnetor.gallery.messageevent.PhotoEvent

class GalleryFaceImageSingleOnOption51 : (() -> Unit) {

    /**
     * Must be assigned before invoke(); reading it unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var event: PhotoEvent

    override fun invoke() {
        GalleryFaceSingleHelper.getPhotoPresenter(null)
        GalleryFaceSingleHelper.onPhotoEvent(null, event)
    }
}
