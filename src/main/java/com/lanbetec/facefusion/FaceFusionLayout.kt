/*
 * Hosts the face-fusion screen: it inflates FaceFusionBinding into itself and exposes setters for
 * the face image, progress bar and tips text, plus the cancel and home text views so callers can
 * attach click handlers. The binding is lazy, but the constructor forces it, so every view exists
 * once construction returns. The Bitmap overload of setFaceImage resizes the image view to fit
 * inside two thirds of the screen width and two thirds of the height left after the tips text and
 * two fixed dp margins, keeping the bitmap's aspect ratio.
 */
package com.lanbetec.facefusion

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.ThreadUtils
import databinding.FaceFusionBinding

class FaceFusionLayout : ConstraintLayout {
    private val bindingLazy = lazy {
        // Passing this as the parent attaches the inflated views directly to this layout.
        FaceFusionBinding.inflate(LayoutInflater.from(context), this)
    }

    constructor(context: Context?, attrs: AttributeSet?) : this(context!!, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context!!,
        attrs,
        defStyleAttr
    ) {
        initBinding(context)
    }

    private fun initBinding(context: Context) {
        // Reading the property here triggers the lazy inflation during construction instead of on
        // first use.
        binding
    }

    val binding: FaceFusionBinding by bindingLazy

    val tvCancel: TextView
        get() = binding.tvCancel

    val tvHome: TextView
        get() = binding.tvHome

    fun setFaceImage(url: String) {
        Glide.with(this).load(url).into(binding.ivImage)
    }

    fun setProgress(progress: Float) {
        // The fraction is dropped, so 42.9 becomes 42.
        binding.progressBar.progress = progress.toInt()
    }

    fun setTips(tips: String) {
        binding.tvTips.setText(tips)
    }

    /**
     * Fits the image into two thirds of the free screen area, keeping its aspect ratio.
     */
    fun setFaceImage(bitmap: Bitmap) {
        val width = ThreadUtils.getScreenWidth(context) * 2f / 3
        // tvTips.height is 0 until the view has been laid out, so a call made before layout gets a
        // taller area.
        val height =
            (ThreadUtils.getScreenHeight(context) - ThreadUtils.dpToPx(context, 108f) - binding.tvTips.height - ThreadUtils.dpToPx(
                context,
                44f
            )) * 2f / 3

        val imageRatio = bitmap.width * 1f / bitmap.height
        // Example: an area of 480 by 600 has a ratio of 0.8. A 1000x500 bitmap (ratio 2) is
        // bounded by width and becomes 480x240. A 500x1000 bitmap (ratio 0.5) is bounded by height
        // and becomes 300x600.
        if (imageRatio > width / height) {
            binding.ivImage.layoutParams = binding.ivImage.layoutParams.apply {
                this.width = width.toInt()
                this.height = (width / imageRatio).toInt()
            }
        } else {
            binding.ivImage.layoutParams = binding.ivImage.layoutParams.apply {
                this.width = (height * imageRatio).toInt()
                this.height = height.toInt()
            }
        }

        LogUtil.debug("setFaceImage", "${bitmap.width}:${bitmap.height}")
        binding.ivImage.setImageBitmap(bitmap)
    }
}
