package com.lanbetec.opt

import com.cydelor.base.BaseEditActivity
import com.cydelor.common.utils.BitmapUtils
import com.cydelor.common.utils.ToastUtils as ToastUtil
import com.lanbetec.GalleryView
import com.melnetor.gallery.messageevent.PhotoEvent
import com.melnetor.gallery.version2.GalleryActivity
import res.Strings

/** The options that use any photo of the album (no face check). */
open class GalleryAlbumBaseHelper(activity: BaseEditActivity, iGallery: GalleryView) : GalleryBaseHelper(activity, iGallery) {

    /** The one photo picked (options that take one), kept until confirm. */
    protected var selectedPath: String? = null

    init {
        GalleryActivity.mSelectPhotoMap.clear()
        inflateActionBar(false)
    }

    override fun onPhotoSelected(event: PhotoEvent) = pickOne(event)

    /** Picks the photo of [event] as the one photo: marked, and confirm enabled; an unreadable one is refused. */
    protected fun pickOne(event: PhotoEvent) {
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

    override fun selectedPaths(): List<String>? = selectedPath?.let { listOf(it) }

    companion object {

        fun getGalleryView(albumBaseHelper: GalleryAlbumBaseHelper?): GalleryView {
            return albumBaseHelper!!.iGallery
        }
    }
}
