/*
 * A no-argument callback that calls hideLoading on the host helper's photo presenter.
 */
package com.lanbetec.opt

class GalleryFaceImageSingleOnOption5(private val host: GalleryFaceSingleHelper) : (() -> Unit) {

    override fun invoke() {
        GalleryFaceSingleHelper.getPhotoPresenter(host).hideLoading()
    }
}
