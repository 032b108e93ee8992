/*
 * Handles one face photo. A pick or a capture first passes the path check in onOption and then
 * face detection, whose callbacks carry the event. onPhotoEvent marks the photo as the selection
 * and compresses it; openEditPage takes the result, stores it in readyPaths and opens the preview,
 * and createNavigation sends readyPaths on. The class is open, and GalleryCombineAigc extends it.
 */
package com.lanbetec.opt

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.album.PhotoInfo
import com.cydelor.common.utils.BitmapUtils
import com.cydelor.common.utils.ToastUtils as ToastUtil
import com.lanbetec.GalleryNavigation
import com.lanbetec.GalleryView
import com.melnetor.gallery.messageevent.PhotoEvent
import com.melnetor.gallery.version2.GalleryActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import res.Strings

/**
 * One face photo for a face template: a pick (or a photo taken) that holds a face goes on, readied,
 * to the template's AI generation; one without a face is unmarked.
 */
open class GalleryFaceImageSingle(activity: BaseEditActivity, iGallery: GalleryView) : GalleryFaceSingleHelper(activity, iGallery) {

    /**
     * The last photo passed to onPhotoEvent, which selectedPaths reports before compression ends.
     */
    private var pickedPath: String? = null
    private var readyPaths: List<String>? = null
    /**
     * Kept so that the next loading call can cancel the delayed loading.
     */
    private var loadingJob: Job? = null

    init {
        // The map is static, so marks from an earlier gallery use are cleared.
        GalleryActivity.mSelectPhotoMap.clear()
        inflateActionBar(true)
        // A face pick goes on by itself.
        confirmView?.visibility = android.view.View.GONE
    }

    override fun isCameraEnabled(): Boolean = true

    override fun onPhotoSelected(event: PhotoEvent) {
        onOption(event, GalleryFaceImageSingleOnOption2(this).also { it.event = event }, GalleryFaceImageSingleOnOption3(this).also { it.event = event })
    }

    override fun onImageCaptured(path: String) {
        val event = PhotoEvent(PhotoInfo(_data = path), true)
        onOption(event, GalleryFaceImageSingleOnOption51(this).also { it.event = event }, GalleryFaceImageSingleOnOption52(this).also { it.event = event })
    }

    private fun onOption(event: PhotoEvent, onFace: () -> Unit, onNoFace: () -> Unit) {
        val path = event.photoInfo.path
        // The empty check comes first, so isInvalidImage never gets a null or empty path; a
        // failing photo is also unmarked.
        if (path.isNullOrEmpty() || BitmapUtils.isInvalidImage(path)) {
            event.photoInfo.isSelected = false
            ToastUtil.showToast(activity, activity.getString(Strings.invalidImage))
            return
        }
        detectFace(path, onFace, onNoFace)
    }

    override fun onPhotoEvent(event: PhotoEvent) {
        // The one pick always takes index 0.
        GalleryActivity.updateSelect(0, event.photoInfo._id)
        iGallery.updateGalleryView()
        pickedPath = event.photoInfo.path
        jumpToEditPage(listOf(event.photoInfo.path!!))
    }

    private fun jumpToEditPage(paths: List<String>) {
        // GalleryFaceImageSingleJumpToEditPage1 gets the compressed paths as compressAll's
        // callback.
        photoPresenter.compressAll(paths, GalleryFaceImageSingleJumpToEditPage1(this))
    }

    /** The readied [paths] go on to the AI generation. */
    fun openEditPage(paths: List<String>) {
        // Ends the loading that detectFace showed before detection.
        photoPresenter.hideLoading()
        readyPaths = paths
        iGallery.openPreview(this)
    }

    override fun selectedPaths(): List<String>? = pickedPath?.let { listOf(it) }

    override fun createNavigation(launchIntent: Intent?): GalleryNavigation = aiGeneration(readyPaths)

    /** The face tab's loading shows only when it lasts over 200 ms. */
    override fun onPortraitFaceLoading(loading: Boolean, showDialog: Boolean) {
        // Any earlier delayed job is cancelled first, so a stop that arrives within the delay
        // means the loading never shows.
        loadingJob?.cancel()
        if (loading) {
            // Runs in the activity's lifecycleScope, so it is also cancelled when the activity is
            // destroyed.
            loadingJob = activity.lifecycleScope.launch { onPortraitFaceLoading(this@GalleryFaceImageSingle) }
        } else {
            // When loading stops, this option runs in place of the loading job.
            GalleryFaceImageSingleOnOption5(this).invoke()
        }
    }
}
