package com.lanbetec.opt

class GalleryReplaceOption2 : ((String) -> Unit) {

    override fun invoke(outPath: String) {
        throw NullPointerException()
    }
}
