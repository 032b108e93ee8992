/*
 * Builds a new Intent that carries all of the host's launch extras; with no extras, the empty
 * Bundle adds nothing.
 */
package com.lanbetec.opt

import android.content.Intent

class GalleryReplaceIntent2(private val host: GalleryReplaceData) : (() -> Intent) {

    override fun invoke(): Intent {
        val replaceBundle = GalleryReplaceData.getReplaceBundle(host)
        val intent = Intent()
        intent.putExtras(replaceBundle)
        return intent
    }
}
