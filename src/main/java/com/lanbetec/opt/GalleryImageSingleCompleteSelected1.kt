package com.lanbetec.opt

class GalleryImageSingleCompleteSelected1 : ((List<String>) -> Unit) {

    override fun invoke(strings: List<String>) {
        throw NullPointerException()
    }
}
