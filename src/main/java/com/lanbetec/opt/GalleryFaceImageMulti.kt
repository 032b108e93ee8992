/*
 * Gathers up to maxCount face photos in tap order. Each tap either unpicks a photo already in the
 * list or, after the count and image checks, goes to face detection, whose two callbacks carry the
 * tap's event. onPhotoEvent appends a pick, and refreshSelection renumbers the gallery marks from
 * the list, enabling confirm only at exactly maxCount. Confirm compresses the picks in order into
 * readyPaths, and createNavigation hands that list on, so readyPaths is set before openPreview is
 * called.
 */
package com.lanbetec.opt

import android.content.Intent
import android.view.View
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.album.PhotoInfo
import com.cydelor.common.utils.BitmapUtils
import com.cydelor.common.utils.ToastUtils as ToastUtil
import com.lanbetec.GalleryNavigation
import com.lanbetec.GalleryView
import com.melnetor.gallery.messageevent.PhotoEvent
import com.melnetor.gallery.version2.GalleryActivity
import gallery.R
import res.Strings

/**
 * The face photos of a several-face template (as many as its maxInputFaceCount): each pick must
 * hold a face; a second tap unpicks; once all are picked, confirm readies them and goes on to the
 * template's AI generation.
 */
class GalleryFaceImageMulti(activity: BaseEditActivity, iGallery: GalleryView) : GalleryFaceMultiHelper(activity, iGallery) {

    /**
     * A missing count, or one of 1 or less, falls back to 2; e.g. 3 stays 3 and 1 becomes 2.
     */
    private val maxCount = templateItem?.maxInputFaceCount?.takeIf { it > 1 } ?: 2
    /**
     * The tap order sets each photo's number in the gallery and the order of the paths sent on.
     */
    private val picked = mutableListOf<PhotoInfo>()
    /**
     * Null until confirm's compression finishes.
     */
    private var readyPaths: List<String>? = null

    init {
        // The selection map is static and shared, so marks left from an earlier use are cleared
        // before any pick is shown.
        GalleryActivity.mSelectPhotoMap.clear()
        inflateActionBar(true)
    }

    override fun isCameraEnabled(): Boolean = true

    override fun isSingleImport(): Boolean = false

    override fun onPhotoSelected(event: PhotoEvent) {
        val info = event.photoInfo
        // Matches by file path, so a new PhotoInfo for the same file still counts as already
        // picked.
        val index = picked.indexOfFirst { it._data == info._data }
        if (index >= 0) {
            // A second tap unpicks.
            picked.removeAt(index)
            info.isSelected = false
            refreshSelection()
            return
        }
        if (!canPick(event)) {
            // A photo that fails a check goes to this option with its event instead of to face
            // detection.
            GalleryFaceImageMultiOption4(this).also { it.event = event }.invoke()
            return
        }
        // The first callback runs when detectFace finds a face and the second when it finds none;
        // both keep this event.
        detectFace(info.path!!, GalleryFaceImageMultiOption2(this).also { it.event = event }, GalleryFaceImageMultiOption3(this).also { it.event = event })
    }

    override fun onImageCaptured(path: String) {
        val event = PhotoEvent(PhotoInfo(_data = path), true)
        // canPick has already shown the toast, so a failed capture just stops here.
        if (!canPick(event)) return
        detectFace(path, GalleryFaceImageMultiOption51(this).also { it.event = event }, GalleryFaceImageMultiOption52(this).also { it.event = event })
    }

    private fun canPick(event: PhotoEvent): Boolean {
        // The count is checked before the file, so a full list warns about the limit even for an
        // unreadable image.
        if (picked.size >= maxCount) {
            ToastUtil.showToast(activity, activity.getString(R.string.gallery_select_limit, maxCount))
            return false
        }
        if (BitmapUtils.isInvalidImage(event.photoInfo.path)) {
            ToastUtil.showToast(activity, activity.getString(Strings.invalidImage))
            return false
        }
        return true
    }

    override fun onPhotoEvent(event: PhotoEvent) {
        // No limit check here; canPick ran before detection started.
        event.photoInfo.isSelected = true
        picked.add(event.photoInfo)
        refreshSelection()
    }

    private fun refreshSelection() {
        // The map is rebuilt from the list so that the photos left after an unpick renumber: with
        // A, B and C picked and B removed, A stays at 0 and C moves to 1.
        GalleryActivity.mSelectPhotoMap.clear()
        picked.forEachIndexed { i, info -> GalleryActivity.updateSelect(i, info._id) }
        confirmView?.isEnabled = picked.size == maxCount
        iGallery.updateGalleryView()
    }

    override fun onClick(v: View?) {
        // This repeats the confirm-button rule, so a click with too few picks does nothing.
        if (picked.size != maxCount) return
        photoPresenter.showLoading()
        // compressAll returns the paths in the order of picked.
        photoPresenter.compressAll(picked.map { it.path!! }) { paths ->
            photoPresenter.hideLoading()
            readyPaths = paths
            iGallery.openPreview(this)
        }
    }

    /**
     * Gives the current picks' paths even before confirm has compressed them.
     */
    override fun selectedPaths(): List<String>? = picked.mapNotNull { it.path }

    override fun createNavigation(launchIntent: Intent?): GalleryNavigation = aiGeneration(readyPaths)

    override fun onPortraitFaceLoading(loading: Boolean, showDialog: Boolean) {
        // Only the end of face loading is acted on; a start is ignored.
        if (!loading) GalleryFaceImageMultiOption5(this).invoke()
    }
}
