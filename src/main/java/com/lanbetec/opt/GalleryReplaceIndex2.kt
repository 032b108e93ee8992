package com.lanbetec.opt

class GalleryReplaceIndex2 : (() -> Int) {

    override fun invoke(): Int {
        return GalleryReplaceData.getReplaceData(null).index
    }
}
