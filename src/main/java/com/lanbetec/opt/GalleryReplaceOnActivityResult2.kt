/*
 * A path callback that hands outPath unchanged to the host's returnPath.
 */
package com.lanbetec.opt

class GalleryReplaceOnActivityResult2(private val host: GalleryReplace) : ((String) -> Unit) {

    override fun invoke(outPath: String) {
        host.returnPath(outPath)
    }
}
