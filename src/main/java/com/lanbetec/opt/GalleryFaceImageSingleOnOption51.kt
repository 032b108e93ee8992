/*
 * Shows the loading state on the host's presenter, then passes the stored event to the host's
 * onPhotoEvent; event must be assigned beforehand.
 */
package com.lanbetec.opt

import com.melnetor.gallery.messageevent.PhotoEvent

class GalleryFaceImageSingleOnOption51(private val host: GalleryFaceSingleHelper) : (() -> Unit) {

    lateinit var event: PhotoEvent

    override fun invoke() {
        GalleryFaceSingleHelper.getPhotoPresenter(host).showLoading()
        GalleryFaceSingleHelper.onPhotoEvent(host, event)
    }
}
