package com.lanbetec.opt

class GalleryReplaceIsPortraitTemplate2 : (() -> Boolean) {

    override fun invoke(): Boolean {
        return GalleryReplaceData.getReplaceData(null).isPortraitTemplate()
    }
}
