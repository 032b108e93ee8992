package com.lanbetec.opt

class GalleryReplaceOnActivityResult2 : ((String) -> Unit) {

    override fun invoke(outPath: String) {
        throw NullPointerException()
    }
}
