/*
 * A FrameLayout that shows one image slot: a placeholder, or an image loaded with Glide from an
 * existing absolute file path or an http URL, optionally cropped. setImage chooses which child
 * views show, records imagePath and calls loadImage. applyCropRect and applyCropRatio change the
 * crop state and reload when a path is set. loadImage asks clampCropRect for a sub-rectangle in
 * 0..1 fractions and, if one exists, applies CropRectTransformation to cut that region in pixels
 * from the decoded bitmap.
 */
package com.cydelor.edit.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.edit.binding.ThumbnailItemBinding
import app.editor.effect.ImageRatio
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.cydelor.edit.aiphoto.RefToImageEditActivity
import com.cydelor.edit.aiphoto.RefToVideoEditActivity
import java.io.File
import java.security.MessageDigest
import kotlin.math.max
import kotlin.math.roundToInt

class RefToImageAddImageWidget(context: Context) : FrameLayout(context) {
    private lateinit var binding: ThumbnailItemBinding
    /**
     * The radius is read once, on the first call to setCardRoundedCorners, and then reused.
     * It holds whatever radius the card has at that moment.
     */
    private val defaultCornerRadiusLazy = lazy {
        binding.cardView.radius
    }
    private val defaultCornerRadius by defaultCornerRadiusLazy
    var imagePath = ""
    private val defaultCropRatio = ImageRatio.getFreeRatio()

    /**
     * Fractions of the image's width and height, each meant to lie in 0..1. An empty rect means no
     * crop.
     */
    var normalizedCropRect: RectF = RectF()
    var cropRatio: ImageRatio = defaultCropRatio

    init {
        inflateBinding(context)
    }


    private fun inflateBinding(context: Context) {
        // Inflating with this widget as parent attaches the layout's views directly to this
        // FrameLayout.
        binding = ThumbnailItemBinding.inflate(LayoutInflater.from(context), this)
    }

    private fun loadImage(path: String) {
        // The cast assumes iconImageOne sits directly in a FrameLayout. Any other parent type
        // would throw ClassCastException here.
        val params = binding.iconImageOne.layoutParams as LayoutParams
        params.gravity = Gravity.CENTER
        binding.iconImageOne.layoutParams = params
        val rect = clampCropRect()
        // The crop transformation is added only when clampCropRect returns a rect. Otherwise the
        // full image loads unchanged.
        val request = Glide.with(this)
            .load(path)
            .listener(DrawableLoadListener())

        (rect?.let { request.apply(RequestOptions.bitmapTransform(CropRectTransformation(it))) }
            ?: request).into(binding.iconImageOne)
    }

    /**
     * Example: (-0.2, 0.1, 0.6, 1.3) clamps to (0, 0.1, 0.6, 1.0), giving width 0.6 and height
     * 0.9, so it is returned. A rect covering the whole image returns null, since cropping it
     * would change nothing.
     */
    private fun clampCropRect(): RectF? {
        // RectF.isEmpty is true when left >= right or top >= bottom, so inverted or zero-size
        // rects count as no crop before clamping.
        if (normalizedCropRect.isEmpty) {
            return null
        }
        val left = normalizedCropRect.left.coerceIn(0f, 1f)
        val top = normalizedCropRect.top.coerceIn(0f, 1f)
        val right = normalizedCropRect.right.coerceIn(0f, 1f)
        val bottom = normalizedCropRect.bottom.coerceIn(0f, 1f)
        val width = (right - left).coerceAtLeast(0f)
        val height = (bottom - top).coerceAtLeast(0f)
        if (width <= 0f || height <= 0f) {
            return null
        }
        if (left <= 0f && top <= 0f && right >= 1f && bottom >= 1f) {
            return null
        }
        return RectF(left, top, right, bottom)
    }

    /**
     * iconImageThree ends hidden in every branch. iconImageTwo shows only when hasImage is true
     * and the slot is not locked.
     */
    fun updateVisibility(isLocked: Boolean) {
        if (hasImage()) {
            if (isLocked) {
                binding.iconImageThree.visibility = GONE
                binding.iconImageTwo.visibility = GONE
            } else {
                binding.iconImageTwo.visibility = VISIBLE
                binding.iconImageThree.visibility = GONE
            }
        } else {
            binding.iconImageThree.visibility = GONE
            binding.iconImageTwo.visibility = GONE
        }
    }

    fun setImage(
        imagePath: String?,
        withCrop: Boolean,
        locked: Boolean
    ) {
        // Accept an existing absolute file path or a remote URL
        val useImage = !imagePath.isNullOrEmpty()
                && ((imagePath.startsWith(File.separator) && fileExists(imagePath))
                || imagePath.startsWith("http"))
        if (useImage) {
            // useImage already guarantees a non-empty path. The elvis only satisfies the nullable
            // type.
            this.imagePath = imagePath ?: ""
            loadImage(this.imagePath)
            binding.overlayView.visibility = VISIBLE
            binding.thumbnailImage.visibility = GONE
        } else {
            binding.thumbnailImage.visibility = VISIBLE
            binding.overlayView.visibility = GONE
            binding.iconImageTwo.visibility = GONE
            // Clearing the drawable keeps a previously loaded image from lingering behind the
            // placeholder.
            binding.iconImageOne.setImageDrawable(null)
            this.imagePath = ""
        }
        // This runs after both branches, so it decides iconImageTwo's final visibility from
        // hasImage.
        updateVisibility(locked)

        // The is-check matches only when the widget was built with one of these activities itself
        // as its context. In that case it hides the browse icon and replace overlay, removes card
        // margins and padding, and overrides the visibility set above.
        if (context is RefToImageEditActivity || context is RefToVideoEditActivity) {
            binding.iconImageTwo.visibility = GONE
            binding.overlayView.visibility = GONE
            binding.cardView.layoutParams.let {
                if (it is ViewGroup.MarginLayoutParams) {
                    it.setMargins(0, 0, 0, 0)
                    // Reassigning the params makes the card lay out again with zero margins.
                    binding.cardView.layoutParams = it
                }
            }
            binding.cardView.setContentPadding(0, 0, 0, 0)
        }
    }

    fun fileExists(filePath: String): Boolean {
        return File(filePath).exists()
    }

    fun hasImage(): Boolean {
        // The check uses File, so an http path set by setImage reports false here.
        return imagePath.isNotEmpty() && fileExists(imagePath)
    }

    fun getVBrowseImage(): View {
        return binding.iconImageTwo
    }

    fun getVCropImage(): View {
        return binding.iconImageThree
    }

    fun getVReplaceImage(): View {
        return binding.overlayView
    }


    /**
     * The rect is copied, so later changes to the caller's object do not alter the stored crop.
     */
    fun applyCropRect(normalizedRect: RectF, cropRatio: ImageRatio) {
        normalizedCropRect = RectF(normalizedRect)
        this.cropRatio = cropRatio
        if (imagePath.isNotEmpty()) {
            loadImage(imagePath)
        }
    }

    /**
     * Passing false resets to the free ratio, whatever ratio is supplied.
     */
    fun applyCropRatio(enable: Boolean, ratio: ImageRatio) {
        cropRatio = if (!enable) defaultCropRatio else ratio
        if (imagePath.isNotEmpty()) {
            loadImage(imagePath)
        }
    }

    /**
     * If the first call passes false, the lazy still reads the original radius before it is
     * zeroed, so a later true call restores it.
     */
    fun setCardRoundedCorners(round: Boolean) {
        val cornerRadius = defaultCornerRadius
        binding.cardView.radius = if (round) cornerRadius else 0f
    }


    class DrawableLoadListener : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            // Returning false lets Glide continue its normal handling of the target, for both
            // failure and success.
            return false
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }
    }

    private class CropRectTransformation(rect: RectF) : BitmapTransformation() {
        private val rect = RectF(rect)

        /**
         * The key includes all four coordinates, so different crops are cached apart. It matches
         * the rect-based equals and hashCode below.
         */
        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            messageDigest.update(
                "CropRectTransformation-${rect.left}-${rect.top}-${rect.right}-${rect.bottom}".toByteArray(
                    Charsets.UTF_8
                )
            )
        }

        override fun transform(
            pool: BitmapPool,
            toTransform: Bitmap,
            outWidth: Int,
            outHeight: Int
        ): Bitmap {
            // Example: a 1000x800 bitmap with rect (0.25, 0.1, 0.75, 0.6) gives left 250, top 80,
            // width 500 and height 400. Clamping to width-1 keeps the origin inside the bitmap.
            val left = (rect.left * toTransform.width).roundToInt().coerceIn(0, toTransform.width - 1)
            val top = (rect.top * toTransform.height).roundToInt().coerceIn(0, toTransform.height - 1)
            val width = max(1, (rect.width() * toTransform.width).roundToInt())
            val height = max(1, (rect.height() * toTransform.height).roundToInt())

            // Rounding can push the region past the edge. For example, left 999 with width 2 is
            // trimmed to width 1, so createBitmap gets a region inside the source.
            val clampedWidth = if (left + width > toTransform.width) toTransform.width - left else width
            val clampedHeight = if (top + height > toTransform.height) toTransform.height - top else height
            return Bitmap.createBitmap(
                toTransform,
                left,
                top,
                clampedWidth.coerceAtLeast(1),
                clampedHeight.coerceAtLeast(1)
            )
        }

        override fun equals(other: Any?): Boolean {
            // RectF equality compares the four coordinates. Equal crops therefore count as the
            // same transformation for Glide's memory cache.
            return other is CropRectTransformation && rect == other.rect
        }

        override fun hashCode(): Int {
            return rect.hashCode()
        }
    }

}
