package com.lanbetec.opt

import android.content.Intent
import android.view.View
import com.cydelor.base.BaseEditActivity
import com.lanbetec.GalleryNavigation
import com.lanbetec.GalleryView

/** One photo (any photo) for a template: picked or taken, readied, it goes on to the template's AI generation. */
class GalleryImageSingle(activity: BaseEditActivity, iGallery: GalleryView) : GalleryAlbumBaseHelper(activity, iGallery) {

    private val presenter = GalleryPresenter(iGallery)
    private var readyPaths: List<String>? = null

    override fun isCameraEnabled(): Boolean = true

    override fun onClick(v: View?) {
        selectedPath?.let { presenter.compressAll(listOf(it), GalleryImageSingleCompleteSelected1(this)) }
    }

    override fun onImageCaptured(path: String) {
        presenter.compressAll(listOf(path), GalleryImageSingleCompleteSelected1(this))
    }

    /** The readied [paths] go on. */
    fun completeSelected(paths: List<String>) {
        readyPaths = paths
        iGallery.openPreview(this)
    }

    override fun createNavigation(launchIntent: Intent?): GalleryNavigation = aiGeneration(readyPaths)
}
