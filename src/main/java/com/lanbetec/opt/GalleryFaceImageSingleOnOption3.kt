/*
 * A no-argument callback that unmarks the stored event's photo and then redraws the host's gallery
 * view; event must be assigned beforehand.
 */
package com.lanbetec.opt

import com.melnetor.gallery.messageevent.PhotoEvent

class GalleryFaceImageSingleOnOption3(private val host: GalleryFaceSingleHelper) : (() -> Unit) {

    lateinit var event: PhotoEvent

    override fun invoke() {
        val photoInfo = event.photoInfo
        photoInfo.isSelected = false
        GalleryFaceSingleHelper.getGalleryView(host).updateGalleryView()
    }
}
