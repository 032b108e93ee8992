package com.lanbetec.opt

import android.content.Intent
import android.view.View
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseEditActivity
import com.cydelor.common.utils.BitmapUtils
import com.cydelor.common.utils.ToastUtils as ToastUtil
import com.lanbetec.GalleryNavigation
import com.lanbetec.GalleryView
import com.melnetor.gallery.messageevent.PhotoEvent
import com.melnetor.gallery.version2.GalleryActivity
import res.Strings

/** One photo (any photo) for a template: picked or taken, readied, it goes on to the template's AI generation. */
class GalleryImageSingle(activity: BaseEditActivity, iGallery: GalleryView) : GalleryAlbumBaseHelper(activity, iGallery) {

    private val presenter = GalleryPresenter(iGallery)
    private var selectedPath: String? = null
    private var readyPaths: List<String>? = null

    init {
        GalleryActivity.mSelectPhotoMap.clear()
        inflateActionBar(false)
    }

    override fun isCameraEnabled(): Boolean = true

    override fun onPhotoSelected(event: PhotoEvent) {
        val path = event.photoInfo.path
        if (path.isNullOrEmpty() || BitmapUtils.isInvalidImage(path)) {
            event.photoInfo.isSelected = false
            ToastUtil.showToast(activity, activity.getString(Strings.invalidImage))
            return
        }
        GalleryActivity.mSelectPhotoMap.clear()
        GalleryActivity.updateSelect(0, event.photoInfo._id)
        iGallery.updateGalleryView()
        selectedPath = path
        confirmView?.isEnabled = true
    }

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

    override fun selectedPaths(): List<String>? = selectedPath?.let { listOf(it) }

    override fun createNavigation(launchIntent: Intent?): GalleryNavigation = GalleryNavigation(
        ArouterHelper.getInstance().build("/gallery/facecombinetask")
            .withStringArrayList("intent_photo_path", ArrayList(readyPaths.orEmpty()))
            .withParcelable("key_mv_entry_info", templateItem)
    )
}
