package com.lanbetec.opt

open class GalleryFaceBaseHelper : GalleryBaseHelper() {

    companion object {

    }
}
