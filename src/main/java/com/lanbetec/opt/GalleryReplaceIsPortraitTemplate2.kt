/*
 * A no-argument callback that reports whether the host's replace data is a portrait template.
 */
package com.lanbetec.opt

class GalleryReplaceIsPortraitTemplate2(private val host: GalleryReplaceData) : (() -> Boolean) {

    override fun invoke(): Boolean {
        return GalleryReplaceData.getReplaceData(host).isPortraitTemplate()
    }
}
