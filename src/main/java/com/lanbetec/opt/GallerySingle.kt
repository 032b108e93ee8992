package com.lanbetec.opt

import android.view.View
import com.cydelor.base.BaseEditActivity
import com.cydelor.common.utils.BitmapUtils
import com.cydelor.common.utils.ToastUtils as ToastUtil
import com.lanbetec.GalleryView
import com.melnetor.gallery.messageevent.PhotoEvent
import com.melnetor.gallery.version2.GalleryActivity
import res.Strings

/** One photo handed back to the caller: the readied path as the result's "albumList". */
class GallerySingle(activity: BaseEditActivity, iGallery: GalleryView) : GalleryAlbumBaseHelper(activity, iGallery) {

    private var selectedPath: String? = null

    init {
        GalleryActivity.mSelectPhotoMap.clear()
        inflateActionBar(false)
    }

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
        selectedPath?.let { openWithResult(it) }
    }

    private fun openWithResult(path: String) {
        iGallery.checkOption(path, GallerySingleOption1(this))
    }

    override fun selectedPaths(): List<String>? = selectedPath?.let { listOf(it) }
}
