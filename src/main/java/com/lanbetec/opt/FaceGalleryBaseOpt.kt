package com.lanbetec.opt

import androidx.lifecycle.lifecycleScope
import com.cydelor.base.BaseEditActivity
import com.lanbetec.GalleryView
import kotlinx.coroutines.launch

/** The options that take only photos holding a face: a pick is checked for faces first. */
open class FaceGalleryBaseOpt(activity: BaseEditActivity, iGallery: GalleryView) : GalleryFaceBaseHelper(activity, iGallery) {

    val photoPresenter = GalleryPresenter(iGallery)

    override fun isFaceDetectEnabled(): Boolean = true

    /** Looks for a face in the photo at [path]: [onFace] runs when there is one, else [onNoFace]. */
    fun detectFace(path: String, onFace: () -> Unit, onNoFace: () -> Unit) {
        photoPresenter.showLoading()
        activity.lifecycleScope.launch {
            FaceGalleryBaseOptDetectFace1(path, photoPresenter, onFace, onNoFace).invokeSuspend(null)
        }
    }
}
