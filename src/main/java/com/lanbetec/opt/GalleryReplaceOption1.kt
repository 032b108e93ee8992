/*
 * Returns outPath to the host, or the stored path when outPath is empty; path must be set first.
 */
package com.lanbetec.opt

class GalleryReplaceOption1(private val host: GalleryReplace) : ((String) -> Unit) {

    lateinit var path: String

    override fun invoke(outPath: String) {
        host.returnPath(outPath.ifEmpty { path })
    }
}
