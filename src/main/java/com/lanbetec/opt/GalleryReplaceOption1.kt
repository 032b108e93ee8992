package com.lanbetec.opt

class GalleryReplaceOption1 : ((String) -> Unit) {

    lateinit var path: String

    override fun invoke(outPath: String) {
        throw NullPointerException()
    }
}
