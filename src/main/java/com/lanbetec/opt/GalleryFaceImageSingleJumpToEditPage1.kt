/*
 * Adapts a list-of-paths callback to the host's openEditPage, passing the list unchanged.
 */
package com.lanbetec.opt

class GalleryFaceImageSingleJumpToEditPage1(private val host: GalleryFaceImageSingle) : ((List<String>) -> Unit) {

    override fun invoke(strings: List<String>) {
        host.openEditPage(strings)
    }
}
