package com.lanbetec.opt

import android.view.View
import com.cydelor.base.BaseEditActivity
import com.lanbetec.GalleryView

/** One photo handed back to the caller: the readied path as the result's "albumList". */
class GallerySingle(activity: BaseEditActivity, iGallery: GalleryView) : GalleryAlbumBaseHelper(activity, iGallery) {


    override fun onClick(v: View?) {
        selectedPath?.let { openWithResult(it) }
    }

    private fun openWithResult(path: String) {
        iGallery.checkOption(path, GallerySingleOption1(this))
    }

}
