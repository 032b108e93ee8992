/*
 * A horizontal strip of the picked photos: setPhotos replaces the list and rebuilds every child,
 * one square slot per photo holding a Glide-loaded, center-cropped image with a remove label
 * pinned to its top end corner.
 */
package com.lanbetec

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cydelor.base.album.PhotoInfo
import gallery.R

/**
 * The strip of photos picked so far in a several-photo pick. A tap on a photo reports action 3
 * (crop), a tap on its remove mark action 6, each with the photo's position.
 */
class MvSelectPhotoAdjustView(context: Context) : LinearLayout(context) {

    private val photos = mutableListOf<PhotoInfo>()
    /**
     * Receives (action, position); while null, taps do nothing.
     */
    var onAction: ((Int, Int) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        id = R.id.gallery_adjust_view
    }

    /**
     * An out-of-range position gives null rather than throwing.
     */
    fun getPhotoInfo(position: Int): PhotoInfo? = photos.getOrNull(position)

    fun setPhotos(list: List<PhotoInfo>) {
        photos.clear()
        photos.addAll(list)
        removeAllViews()
        // 64 dp in pixels, e.g. density 2.75 gives 176 px; the slot's margin is an eighth of it,
        // 22 px.
        val size = (64 * resources.displayMetrics.density).toInt()
        photos.forEachIndexed { position, info ->
            val slot = FrameLayout(context)
            val image = ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                // The position is fixed when the slot is built, so the strip must be rebuilt with
                // setPhotos after the list changes.
                setOnClickListener { onAction?.invoke(3, position) }
            }
            Glide.with(this).load(info.path).into(image)
            slot.addView(image, FrameLayout.LayoutParams(size, size))
            slot.addView(TextView(context).apply {
                text = context.getString(R.string.gallery_adjust_remove)
                setTextColor(Color.WHITE)
                setBackgroundColor(Color.DKGRAY)
                setOnClickListener { onAction?.invoke(6, position) }
            }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.TOP))
            addView(slot, LayoutParams(size, size).apply { marginEnd = size / 8 })
        }
    }
}
