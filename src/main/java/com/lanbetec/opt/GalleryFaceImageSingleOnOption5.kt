package com.lanbetec.opt

class GalleryFaceImageSingleOnOption5 : (() -> Unit) {

    override fun invoke() {
        GalleryFaceSingleHelper.getPhotoPresenter(null)
    }
}
