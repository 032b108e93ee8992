/*
 * A no-argument callback that makes the stored image view visible; imageView must be assigned
 * before the first call.
 */
package com.lanbetec.opt

import android.view.View
import android.widget.ImageView

class GalleryImageSingleShowActionTypeHintDialogNetworkPlayer2 : (() -> Unit) {

    lateinit var imageView: ImageView

    override fun invoke() {
        imageView.visibility = View.VISIBLE
    }
}
