/*
 * A no-argument callback that calls hideLoading on the host helper's photo presenter.
 */
package com.lanbetec.opt

class GalleryFaceImageMultiOption5(private val host: GalleryFaceMultiHelper) : (() -> Unit) {

    override fun invoke() {
        GalleryFaceMultiHelper.getPhotoPresenter(host).hideLoading()
    }
}
