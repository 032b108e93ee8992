package com.lanbetec.opt

import android.content.Intent

class GalleryReplaceIntent2 : (() -> Intent) {

    override fun invoke(): Intent {
        val replaceBundle = GalleryReplaceData.getReplaceBundle(null)
        val intent = Intent()
        // Copies every entry of the replace bundle into the fresh Intent's extras.
        intent.putExtras(replaceBundle)
        return intent
    }
}
