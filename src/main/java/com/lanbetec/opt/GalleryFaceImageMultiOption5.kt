package com.lanbetec.opt

class GalleryFaceImageMultiOption5 : (() -> Unit) {

    override fun invoke() {
        GalleryFaceMultiHelper.getPhotoPresenter(null)
    }
}
