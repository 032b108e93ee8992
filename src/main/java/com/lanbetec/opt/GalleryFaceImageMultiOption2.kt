package com.lanbetec.opt

import com.melnetor.gallery.messageevent.PhotoEvent

/**
 * A no-argument callback that passes its stored event to the host helper's onPhotoEvent; event
 * must be assigned before invoking.
 */
class GalleryFaceImageMultiOption2(private val host: GalleryFaceMultiHelper) : (() -> Unit) {

    lateinit var event: PhotoEvent

    override fun invoke() {
        GalleryFaceMultiHelper.onPhotoEvent(host, event)
    }
}
