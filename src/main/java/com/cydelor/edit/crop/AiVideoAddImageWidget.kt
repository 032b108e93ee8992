/*
 * Hosts one image slot made of a crop widget, a placeholder image and browse, replace and crop
 * controls. loadImage accepts a local file path or a string containing "http" and loads it into
 * the crop widget with Glide. It then calls applyCropRect and updateVisibility, both of which read
 * imagePath, so imagePath is set before either runs. applyCropRect computes the largest rect of
 * the chosen ratio centered in the image's pixel size and normalizes it to 0..1. It passes that
 * rect to the crop widget and keeps it in normalizedCropRect and cropRatio. When the host is
 * RefToImageEditActivity, the browse and replace controls are hidden and the card gets an inset.
 */
package com.cydelor.edit.crop

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.edit.binding.AddImageCropBinding
import app.editor.effect.ImageRatio
import com.bumptech.glide.Glide
import com.cydelor.base.engine.ImageSizeHelper
import com.cydelor.edit.DimenRes
import com.cydelor.edit.aiphoto.RefToImageEditActivity
import java.io.File

class AiVideoAddImageWidget(context: Context) : FrameLayout(context) {
    private val defaultCropRatio = ImageRatio.getFreeRatio()
    /**
     * bind(this) needs the layout already inflated into this view, which setupView does before the
     * first access.
     */
    val binding by lazy { AddImageCropBinding.bind(this) }
    /**
     * First read inside setCardRoundedCorners happens before any change, so it holds the radius
     * from the layout.
     */
    private val defaultCornerRadius by lazy { binding.cardView.radius }
    var imagePath: String = ""
    /**
     * Changes only when applyCropRect succeeds; on the early returns it keeps its previous value,
     * and reset does not clear it.
     */
    var normalizedCropRect: RectF = RectF()
    var cropRatio: ImageRatio = defaultCropRatio

    init {
        setupView(context)
    }

    private fun setupView(context: Context) {
        AddImageCropBinding.inflate(LayoutInflater.from(context), this)
        // Bind the inflated views right away
        binding
    }

    /**
     * The crop rect stays set, but the crop widget skips its overlay while it has no drawable.
     */
    fun reset() {
        imagePath = ""
        binding.cropWidget.setImageDrawable(null)
        binding.imageView.setVisibility(View.VISIBLE)
        binding.vBrowseImage.setVisibility(View.GONE)
        binding.vReplaceImage.setVisibility(View.GONE)
        binding.vCropImage.setVisibility(View.GONE)
    }

    /**
     * vCropImage ends up GONE in every branch. vBrowseImage is shown only when a local image
     * exists and the flag is false, and vReplaceImage is left as it is.
     */
    fun updateVisibility(isEntryRefEditActivity: Boolean) {
        if (this.hasImage()) {
            if (isEntryRefEditActivity) {
                binding.vCropImage.setVisibility(View.GONE)
                binding.vBrowseImage.setVisibility(View.GONE)
            } else {
                binding.vBrowseImage.setVisibility(View.VISIBLE)
                binding.vCropImage.setVisibility(View.GONE)
            }
        } else {
            binding.vCropImage.setVisibility(View.GONE)
            binding.vBrowseImage.setVisibility(View.GONE)
        }
    }

    fun loadImage(path: String?, isEntryRefEditActivity: Boolean = false, hasUpdateVisibility: Boolean = false) {
        // Since && binds tighter than ||, this reads as (non-empty, has a separator and exists) OR
        // contains "http". For example, "dir/a.jpg" passes if the file exists, "a.jpg" fails even
        // if it exists, and any string containing "http" passes with no file check.
        val fileExists =
            !path.isNullOrEmpty() && (path.contains(File.separator) && this.fileExists(path)) || path?.contains("http") == true
        if (fileExists) {
            this.imagePath = path ?: ""
            Glide.with(this).load(path).into(binding.cropWidget)
            // When isEntryRefEditActivity is false, this clears the crop overlay instead of
            // computing one.
            applyCropRect(isEntryRefEditActivity)
            binding.vReplaceImage.setVisibility(View.VISIBLE)
            binding.imageView.setVisibility(View.GONE)
        } else {
            binding.imageView.setVisibility(View.VISIBLE)
            binding.vReplaceImage.setVisibility(View.GONE)
        }
        // The browse and crop visibility follows hasUpdateVisibility, not isEntryRefEditActivity.
        updateVisibility(hasUpdateVisibility)
        // This runs after the visibility updates above, so in this activity browse and replace
        // stay hidden whatever they set.
        if (context is RefToImageEditActivity) {
            binding.vBrowseImage.setVisibility(View.GONE)
            binding.vReplaceImage.setVisibility(View.GONE)
            val layoutParams: ViewGroup.LayoutParams = binding.cardView.getLayoutParams()
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                val margin = resources.getDimensionPixelSize(DimenRes.card_inset);
                layoutParams.setMargins(margin, margin, margin, margin);
                binding.cardView.setLayoutParams(layoutParams);
            }

            // 还需要改变卡片内部的 ImageView 内边距！
            val padding = resources.getDimensionPixelSize(DimenRes.card_inset);
            binding.cardView.setContentPadding(padding, padding, padding, padding);
        }
    }

    fun fileExists(path: String): Boolean {
        return File(path).exists()
    }

    /**
     * A path accepted only because it contains "http" counts here only if it also exists as a
     * local file.
     */
    fun hasImage(): Boolean {
        return imagePath.isNotEmpty() && fileExists(imagePath)
    }

    fun getVBrowseImage(): View {
        return binding.vBrowseImage
    }

    fun getVCropImage():View{
        return binding.vCropImage
    }

    fun getVReplaceImage(): View {
        return binding.vReplaceImage
    }

    /**
     * On any early return the overlay is cleared and normalizedCropRect and this.cropRatio stay
     * unchanged. Note that the cropRatio parameter shadows the property.
     */
    fun applyCropRect(keepCropSelection: Boolean, cropRatio: ImageRatio = defaultCropRatio) {
        if (!keepCropSelection) {
            binding.cropWidget.setCropRect(null)
            return
        }
        if (this.imagePath.isEmpty()) {
            binding.cropWidget.setCropRect(null)
            return
        }
        val ratioWidth = cropRatio.size.first.toFloat()
        val ratioHeight = cropRatio.size.second.toFloat()
        if (0f == ratioHeight) {
            binding.cropWidget.setCropRect(null)
            return
        }
        val widthHeightRatio = ratioWidth / ratioHeight
        val rect = ImageSizeHelper.getImageRect(this.imagePath)
        if (rect == null) {
            binding.cropWidget.setCropRect(null)
            return
        }
        // Fit the ratio rect into the image, then normalize it to the image size
        val matrix = Matrix()
        // Example: a 16:9 ratio gives (0, 0, 1.78, 1). Fitting it into a 1000x1000 image gives (0,
        // 218.75, 1000, 781.25), which normalizes to (0, 0.21875, 1, 0.78125).
        val rectF = RectF(0f, 0f, widthHeightRatio, 1f)
        matrix.setRectToRect(
            rectF,
            RectF(0f, 0f, rect.width().toFloat(), rect.height().toFloat()),
            Matrix.ScaleToFit.CENTER
        )
        matrix.mapRect(rectF)
        // Kotlin maps this indexed assignment to RectF.set(left, top, right, bottom). All four
        // values are computed from the mapped rect before it is overwritten.
        rectF[rectF.left * 1.0f / rect.width(), rectF.top * 1.0f / rect.height(), rectF.right * 1.0f / rect.width()] =
            rectF.bottom * 1.0f / rect.height()
        binding.cropWidget.setCropRect(rectF)
        normalizedCropRect.set(rectF)
        this.cropRatio = cropRatio
    }

    /**
     * Rounding can be turned back on after it was removed, because defaultCornerRadius keeps the
     * layout's radius.
     */
    fun setCardRoundedCorners(isUseRounded: Boolean) {
        val cornerRadius = defaultCornerRadius
        if (isUseRounded) {
            binding.cardView.radius = cornerRadius // 重新应用默认圆角
        } else {
            binding.cardView.radius = 0f     // 去除圆角
        }
    }
}
