package com.lanbetec.opt

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.album.AlbumReplaceDataParcelable
import com.cydelor.common.utils.LogUtil
import com.lanbetec.GalleryView
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Replaces one photo of an editor's slot: the picked (or taken) photo, readied, goes back to the
 * caller in the slot's replace data ("key_gallery_rp_data"), with the other launch extras.
 */
class GalleryReplace(activity: BaseEditActivity, iGallery: GalleryView) : GalleryReplaceData(activity, iGallery) {

    override val replaceData: AlbumReplaceDataParcelable by lazy(GalleryReplaceAlbumReplaceDataParcelable2(this))
    private val index: Int by lazy(GalleryReplaceIndex2(this))
    private val isPortraitTemplate: Boolean by lazy(GalleryReplaceIsPortraitTemplate2(this))
    private val resultIntent by lazy(GalleryReplaceIntent2(this))

    private var loadingJob: Job? = null

    override fun isCameraEnabled(): Boolean = true

    override fun onClick(v: View?) {
        val path = selectedPath ?: return
        iGallery.checkOption(path, GalleryReplaceOption1(this).also { it.path = path })
    }

    override fun onImageCaptured(path: String) {
        iGallery.checkOption(path, GalleryReplaceOption2(this))
    }

    /** Returns [path] as the slot's new photo and closes. */
    fun returnPath(path: String) {
        LogUtil.info("GalleryReplace", "replace slot $index with $path")
        replaceData.path = path
        val intent = resultIntent
        intent.putExtra("key_gallery_rp_data", replaceData)
        iGallery.finishWithIntent(intent)
    }

    /** A portrait template shows the face tab's loading when it lasts over 200 ms. */
    override fun onPortraitFaceLoading(loading: Boolean, showDialog: Boolean) {
        loadingJob?.cancel()
        if (!isPortraitTemplate) return
        if (loading) {
            loadingJob = activity.lifecycleScope.launch { replaceOnPortraitFaceLoading(this@GalleryReplace) }
        } else {
            iGallery.hideLoading()
        }
    }
}
