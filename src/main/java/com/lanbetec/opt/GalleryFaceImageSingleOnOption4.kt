/*
 * A shared singleton no-argument callback whose invocation does nothing at all.
 */
package com.lanbetec.opt

object GalleryFaceImageSingleOnOption4 : (() -> Unit) {

    override fun invoke() {
    }
}
