package com.lanbetec.opt

class GalleryFaceImageSingleJumpToEditPage1 : ((List<String>) -> Unit) {

    override fun invoke(strings: List<String>) {
        throw NullPointerException()
    }
}
