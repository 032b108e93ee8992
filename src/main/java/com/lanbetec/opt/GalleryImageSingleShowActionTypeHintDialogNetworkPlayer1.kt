/*
 * A no-argument callback whose every invocation throws a NullPointerException.
 */
package com.lanbetec.opt

class GalleryImageSingleShowActionTypeHintDialogNetworkPlayer1 : (() -> Unit) {

    override fun invoke() {
        throw NullPointerException()
    }
}
