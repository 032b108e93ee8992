/*
 * A no-argument callback that returns the index of the host's replace data.
 */
package com.lanbetec.opt

class GalleryReplaceIndex2(private val host: GalleryReplaceData) : (() -> Int) {

    override fun invoke(): Int {
        return GalleryReplaceData.getReplaceData(host).index
    }
}
