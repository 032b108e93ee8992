/*
 * Shows preview images in a RecyclerView, each loaded by Glide with a center crop and rounded
 * corners. The first onCreateViewHolder call measures the parent once and caches item size, aspect
 * ratio and corner radius in fields that later view creations and onBindViewHolder reuse. Tapping
 * an item hands its position to ImageScroller to scroll the parent list.
 */
package com.cydelor.edit.save.view

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.cydelor.edit.DimenRes
import kotlin.math.roundToInt

class ImageListAdapter(private val images: List<PreviewItem>) : RecyclerView.Adapter<ImageListAdapter.ImageViewHolder>() {
    private var hasMeasured = false
    private var itemWidthPx = 0
    private var itemHeightPx = 0
    private var imageSpacingPx = 0
    private var aspectRatio = 1.0f

    class ImageViewHolder(overlayableImageView: ImageView) :
        RecyclerView.ViewHolder(overlayableImageView) {
        val imageView: ImageView = overlayableImageView
    }

    private fun onItemClick(vh: ImageViewHolder, i: Int, view: View) {
        // The item view is expected to be attached directly to the RecyclerView it was bound into.
        val rv = vh.imageView.parent as RecyclerView
        ImageScroller.scrollTo(rv, i)
    }

    override fun onBindViewHolder(vh: ImageViewHolder, i: Int) {
        val item = images[i]
        val iv = vh.imageView

        // The corner radius reuses imageSpacingPx, which is set in onCreateViewHolder and so is
        // ready before any bind.
        Glide.with(iv)
            .load(item.source)
            .apply(
                RequestOptions()
                    .transform(CenterCrop(), RoundedCorners(imageSpacingPx))
            )
            .into(iv)
        // The listener captures the position i passed at bind time, not a position looked up at
        // click time.
        vh.imageView.setOnClickListener {
            onItemClick(vh, i, it)
        }
    }

    override fun getItemCount(): Int = images.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        // This runs only for the first view holder, so every item uses the parent size seen at
        // that moment.
        if (!hasMeasured) {
            // Four item margins come off the parent width; for example, a 1080 px parent with 24
            // px margins gives 984 px.
            itemWidthPx =
                parent.width - 4 * parent.context.resources.getDimensionPixelSize(DimenRes.itemMargin)
            itemHeightPx = parent.height
            aspectRatio = itemWidthPx.toFloat() / itemHeightPx
            hasMeasured = true
            imageSpacingPx = parent.context.resources.getDimensionPixelSize(DimenRes.imageSpacing)
        }

        val imageView = ImageView(parent.context)
        val imageWidth: Int
        // Every holder takes its width from the last image's ratio. If that ratio is narrower than
        // the slot, the width is height times ratio; for example, ratio 0.5 against aspectRatio
        // 0.9 with a 1000 px height gives 500 px. Otherwise the full item width is used.
        images.last().ratio.run {
            if (this < aspectRatio) {
                imageWidth = (itemHeightPx * this).roundToInt()
            } else {
                imageWidth = itemWidthPx
            }
        }
        imageView.layoutParams = RecyclerView.LayoutParams(imageWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        return ImageViewHolder(imageView)
    }
}
