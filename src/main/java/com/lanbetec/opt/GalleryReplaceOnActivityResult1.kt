package com.lanbetec.opt

class GalleryReplaceOnActivityResult1 : ((String) -> Unit) {

    override fun invoke(outPath: String) {
        throw NullPointerException()
    }
}
