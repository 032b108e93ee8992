/*
 * Adapts a list-of-paths callback to the host's completeSelected, passing the list unchanged.
 */
package com.lanbetec.opt

class GalleryImageSingleCompleteSelected1(private val host: GalleryImageSingle) : ((List<String>) -> Unit) {

    override fun invoke(strings: List<String>) {
        host.completeSelected(strings)
    }
}
