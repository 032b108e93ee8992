/*
 * Save-progress screen that sizes a first-frame cover to the export resolution, shows that frame
 * and starts the export. Progress updates go to a progress bar. When the export reports its
 * message, the bar is swapped for an image and the message is forwarded to the caller. The ad
 * click listener and onDestroy do nothing in this view.
 */
package com.cydelor.edit.save.view

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import app.edit.binding.ProgressItemBinding
import com.cydelor.base.constance.Const
import com.cydelor.common.utils.ScreenUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.edit.ColorIds
import com.cydelor.edit.DimenRes
import export.ExportHelper

class VipSaveProgressView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr),
    SaveProgressView2 {

    private var binding: ProgressItemBinding
    private var ratio = Const.MODEL_RATIO

    init {
        binding = ProgressItemBinding.inflate(LayoutInflater.from(context), this)
        setBackgroundColor(ResourcesCompat.getColor(resources, ColorIds.saveProgressBackground, null))
    }

    private fun calculateCoverSize(resolution: Point): Point {
        val videoFrameSize = Point()
        val outputRatio = 1.0f * resolution.x / resolution.y
        // Output ratios up to the midpoint between MODEL_RATIO and 1 are sized by height; wider
        // ones are sized by screen width minus two cover margins.
        if (outputRatio <= Const.MODEL_RATIO + (1 - Const.MODEL_RATIO) / 2) {
            // In this branch, a 720×1280 output on a 2000 px tall screen gives a height of 1120
            // and a width of (1120 × 0.5625 + 0.5) truncated, which is 630.
            videoFrameSize.y = (ScreenUtils.getScreenHeight() * 0.56).toInt()
            // Adding 0.5 before truncating rounds to the nearest pixel.
            videoFrameSize.x = (videoFrameSize.y * outputRatio + 0.5f).toInt()
        } else {
            videoFrameSize.x =
                (ScreenUtils.getScreenWidth() - resources.getDimension(DimenRes.coverHorizontalMargin) * 2).toInt()
            videoFrameSize.y = (videoFrameSize.x / outputRatio + 0.5f).toInt()
        }
        return videoFrameSize
    }

    override fun bindFirstFrame(helper: ExportHelper, ratio: Float, exportFinish: (String) -> Unit) {
        this.ratio = ratio
        val layout = binding.llFirstFrame
        val layoutParams = layout.layoutParams as ConstraintLayout.LayoutParams
        val size = calculateCoverSize(helper.outputResolution())

        LogUtil.log(
            TAG,
            "The calculated cover resolution = $size, template ratio = $ratio"
        )
        layoutParams.width = size.x
        layoutParams.height = size.y
        layout.layoutParams = layoutParams
        // The first frame is shown before the export starts, so the cover is visible while
        // progress runs.
        helper.showFirstFrame(binding.ivFirstFrame)

        helper.startExport(
            { progress: Int ->
                binding.progressView.setProgress(progress)
            },
            { message: String ->
                binding.imageView.visibility = View.VISIBLE
                binding.progressView.visibility = View.GONE
                exportFinish(message)
            })
    }


    override fun setEmptyAdClickListener(listener: (View) -> Unit) {
    }

    override fun onDestroy() {
    }

    companion object {
        private const val TAG = "VipSaveProgressView"
    }

}
