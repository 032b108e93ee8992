/*
 * Abstract base for multi-photo face options that take each picked photo through onPhotoEvent. The
 * callback classes keep such a helper as their host and reach its photo presenter, gallery view
 * and onPhotoEvent only through the companion's static forwarders.
 */
package com.lanbetec.opt

import com.melnetor.gallery.messageevent.PhotoEvent
import com.lanbetec.GalleryView
import com.cydelor.base.BaseEditActivity

abstract class GalleryFaceMultiHelper(activity: BaseEditActivity, iGallery: GalleryView) : FaceGalleryBaseOpt(activity, iGallery) {

    /** A picked photo that holds a face. */
    abstract fun onPhotoEvent(event: PhotoEvent)

    companion object {

        // Each forwarder asserts a non-null helper with !!, so passing null throws
        // NullPointerException.
        fun getPhotoPresenter(multiHelper: GalleryFaceMultiHelper?): GalleryPresenter {
            return multiHelper!!.photoPresenter
        }

        fun getGalleryView(multiHelper: GalleryFaceMultiHelper?): GalleryView {
            return multiHelper!!.iGallery
        }

        fun onPhotoEvent(multiHelper: GalleryFaceMultiHelper?, photoEvent: PhotoEvent) {
            multiHelper!!.onPhotoEvent(photoEvent)
        }
    }
}
