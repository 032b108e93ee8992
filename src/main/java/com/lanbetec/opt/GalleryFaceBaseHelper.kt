/*
 * An open subclass of GalleryBaseHelper that adds no members of its own.
 */
package com.lanbetec.opt

import com.cydelor.base.BaseEditActivity
import com.lanbetec.GalleryView

open class GalleryFaceBaseHelper(activity: BaseEditActivity, iGallery: GalleryView) : GalleryBaseHelper(activity, iGallery) {

    companion object {

    }
}
