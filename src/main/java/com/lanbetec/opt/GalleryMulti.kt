/*
 * Gathers up to maxCount photos of any kind in tap order. They are mirrored both in the gallery's
 * numbered marks and in an MvSelectPhotoAdjustView strip placed first in the bottom bar. A crop
 * rectangle is kept for each path: cropPhoto records which path is being cropped, and onResult
 * stores the rectangle that comes back under that path. On confirm, each pick is cut to its crop,
 * then all are compressed in order into readyPaths, which createNavigation hands on.
 */
package com.lanbetec.opt

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import android.widget.LinearLayout
import com.cydelor.base.ArouterHelper
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.album.PhotoInfo
import com.cydelor.common.utils.BitmapUtils
import com.cydelor.common.utils.ToastUtils as ToastUtil
import com.lanbetec.GalleryNavigation
import com.lanbetec.GalleryView
import com.lanbetec.MvSelectPhotoAdjustView
import com.melnetor.gallery.messageevent.PhotoEvent
import com.melnetor.gallery.version2.GalleryActivity
import gallery.R
import res.Strings
import java.io.File
import java.io.FileOutputStream

/**
 * The photos of a several-photo template (as many as its resImageNum): picks gather in a strip
 * where each can be cropped or removed; once all are picked, confirm readies them and goes on to
 * the template's AI generation.
 */
class GalleryMulti(activity: BaseEditActivity, iGallery: GalleryView) : GalleryAlbumBaseHelper(activity, iGallery) {

    /**
     * A missing resImageNum, or one under 2, falls back to 2; e.g. 4 stays 4.
     */
    private val maxCount = templateItem?.extraObject?.resImageNum?.takeIf { it > 1 } ?: 2
    private val presenter = GalleryPresenter(iGallery)
    private val picked = mutableListOf<PhotoInfo>()
    /**
     * Keyed by file path; each rectangle is sent back to the crop page, so a second crop opens
     * where the last one ended.
     */
    private val cropRects = mutableMapOf<String, RectF>()
    /**
     * Only one crop is open at a time; onResult files the returned rectangle under this path.
     */
    private var cropPath: String? = null
    private var readyPaths: List<String>? = null
    /**
     * Set in init, before refreshSelection can reach setPhotos.
     */
    private lateinit var adjustView: MvSelectPhotoAdjustView

    init {
        inflateNeedLayout()
    }

    /** The strip of picked photos, above the bottom bar. */
    private fun inflateNeedLayout() {
        adjustView = MvSelectPhotoAdjustView(activity)
        adjustView.onAction = GalleryMultiInflateNeedLayout11(this).also { it.adjustView = adjustView }
        // Index 0 puts the strip before the bar's other children.
        activity.findViewById<LinearLayout>(R.id.gallery_bottom_bar).addView(adjustView, 0)
    }

    override fun isSingleImport(): Boolean = false

    override fun onPhotoSelected(event: PhotoEvent) {
        val info = event.photoInfo
        // A tap on a photo that is already picked removes it, matched by file path.
        val index = picked.indexOfFirst { it._data == info._data }
        if (index >= 0) {
            removePhoto(index)
            return
        }
        // There is no face check here: a photo that passes is added at once. A refused one is
        // unmarked and the grid is redrawn, so the tap leaves no mark.
        if (picked.size >= maxCount) {
            info.isSelected = false
            ToastUtil.showToast(activity, activity.getString(R.string.gallery_select_limit, maxCount))
            iGallery.updateGalleryView()
            return
        }
        if (BitmapUtils.isInvalidImage(info.path)) {
            info.isSelected = false
            ToastUtil.showToast(activity, activity.getString(Strings.invalidImage))
            iGallery.updateGalleryView()
            return
        }
        info.isSelected = true
        picked.add(info)
        refreshSelection()
    }

    fun removePhoto(position: Int) {
        // An out-of-range position does nothing.
        val info = picked.getOrNull(position) ?: return
        picked.removeAt(position)
        info.isSelected = false
        // The crop goes with the photo, so picking it again starts uncropped.
        cropRects.remove(info.path)
        refreshSelection()
    }

    /** Opens the crop page for the picked photo; its crop comes back to [onResult]. */
    fun cropPhoto(position: Int, photoInfo: PhotoInfo) {
        cropPath = photoInfo.path
        ArouterHelper.getInstance().build("/edit/fullscreen_crop")
            .withString("key_singlegallery_path", photoInfo.path)
            .withParcelable("key_crop_image_rect", cropRects[photoInfo.path])
            .navigation(activity, REQUEST_CROP)
    }

    override fun onResult(code: Int, data: Intent?) {
        // Other request codes are ignored; a crop that returns no rectangle keeps the old one.
        if (code != REQUEST_CROP) return
        val path = cropPath ?: return
        data?.getParcelableExtra<RectF>("key_crop_image_rect")?.let { cropRects[path] = it }
    }

    private fun refreshSelection() {
        // Rebuilt from the list so that the picks left after a removal renumber from 0 without
        // gaps.
        GalleryActivity.mSelectPhotoMap.clear()
        picked.forEachIndexed { i, info -> GalleryActivity.updateSelect(i, info._id) }
        adjustView.setPhotos(picked)
        // Confirm is enabled only at exactly maxCount, and onClick checks the same rule.
        confirmView?.isEnabled = picked.size == maxCount
        iGallery.updateGalleryView()
    }

    override fun onClick(v: View?) {
        if (picked.size != maxCount) return
        presenter.showLoading()
        // cropped runs for every pick in turn before compression starts, each decoding the full
        // file.
        presenter.compressAll(picked.map { cropped(it.path!!) }) { paths ->
            presenter.hideLoading()
            readyPaths = paths
            iGallery.openPreview(this)
        }
    }

    /** The photo at [path] cut to its crop (in picture pixels), or [path] itself when it has none. */
    private fun cropped(path: String): String {
        val rect = cropRects[path] ?: return path
        // An unreadable file is sent on uncut.
        val bitmap = BitmapFactory.decodeFile(path) ?: return path
        // toInt truncates: a left edge of 10.7 becomes 10.
        val area = Rect(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt())
        // intersect clips the crop to the picture: (-20, 0, 500, 300) on a 400×300 picture becomes
        // (0, 0, 400, 300). A crop with no overlap, or an empty one, keeps the original.
        if (!area.intersect(0, 0, bitmap.width, bitmap.height) || area.isEmpty) return path
        // The timestamp in the name gives each cut a new file in the cache dir.
        val out = File(activity.cacheDir, "gallery_crop_${System.currentTimeMillis()}_${File(path).name}")
        FileOutputStream(out).use {
            // The cut is always written as JPEG at quality 95, whatever the source format.
            Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height()).compress(Bitmap.CompressFormat.JPEG, 95, it)
        }
        return out.path
    }

    override fun selectedPaths(): List<String>? = picked.mapNotNull { it.path }

    override fun createNavigation(launchIntent: Intent?): GalleryNavigation = aiGeneration(readyPaths)

    companion object {
        // The request code passed to the crop page; onResult acts only on results that carry it.
        private const val REQUEST_CROP = 213
    }
}
