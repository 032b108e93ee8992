/*
 * Lets the user pick a crop rectangle on one image and returns that rectangle, not a cropped
 * bitmap, as the activity result. The image path, an optional aspect ratio, a free-crop flag and
 * an optional starting rect arrive as intent extras. onCreate loads the bitmap and builds the
 * CropImageView, and a layout listener then places the starting rect once the view has a size. The
 * confirm button reads the view's transformRectF, rejects it when it is smaller than minWidth by
 * minHeight, and otherwise returns it under key_crop_image_rect. bitmap, cropImageView and the
 * minimum sizes are set in setupCropView and read later by applyCropRect and generate.
 */
package com.cydelor.edit.aiphoto

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.RectF
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import app.edit.binding.FilterPanelBinding2
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.constance.Const
import com.cydelor.base.engine.applyAlpha
import com.cydelor.edit.ColorIds
import com.cydelor.edit.StringRes
import com.cydelor.editor.crop.CropImageView
import com.cydelor.editor.crop.cropwindow.edge.Edge
import cropimage.CropRectUtil
import cropimage.IntrinsicDrawCropsUtil
import imaging.BitmapLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.common.utils.ToastUtils as ToastUtil

/**
 * 图片裁剪页面
 */
internal class FullScreenCropActivity : BaseEditActivity() {

    private val binding: FilterPanelBinding2 by lazy {
        FilterPanelBinding2.inflate(layoutInflater)
    }

    private val imagePath by lazy {
        intent.getStringExtra("key_singlegallery_path")
    }

    /**
     * Width-to-height ratio for fixed cropping; a missing extra, or one that is not a Pair,
     * becomes null, and setupCropView then uses 1:1.
     */
    private val ratio by lazy {
        intent.getSerializableExtra("template_ratio") as? Pair<Int, Int>
    }

    private val supportFreeCrop by lazy {
        intent.getBooleanExtra("key_support_free_crop", false)
    }

    /**
     * Starting crop in the loaded bitmap's pixel coordinates, which applyCropRect converts to view
     * coordinates; a null or empty rect is skipped.
     */
    private val initialCropRect by lazy {
        intent?.getParcelableExtra<RectF?>("key_crop_image_rect")
    }

    // 裁剪的图片
    private var bitmap: Bitmap? = null

    private var cropImageView: CropImageView? = null

    /**
     * Set in setupCropView; until then applyCropRect returns without doing anything.
     */
    private var bitmapProvider: (() -> Bitmap)? = null

    private var cropRect: RectF? = null

    /**
     * Smallest crop that generate accepts, compared against transformRectF; setupCropView sets
     * both values again from the ratio.
     */
    private var minWidth = DEFAULT_PADDING * 25

    private var minHeight = DEFAULT_PADDING * 25

    companion object {
        private const val DEFAULT_PADDING = 8
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.contentLayout)
        initViews()
    }

    private fun initViews() {
        val statusBarHeight = this.getStatusBarHeightNotch()
        // Sets the divider to the status bar height unless that height equals
        // Const.STATUS_HEIGHT_DEFAULT, in which case the layout's own height is kept.
        if (Const.STATUS_HEIGHT_DEFAULT == null || statusBarHeight != Const.STATUS_HEIGHT_DEFAULT) {
            binding.divider.layoutParams.height = this.getStatusBarHeightNotch()
        }

        // Makes the container's bottom margin equal the toolbar height so the crop area stays
        // clear of the toolbar; if the toolbar has no final size yet, a one-shot listener does
        // this after its first layout.
        val toolbarLayout = binding.mvShareTopBar
        if (toolbarLayout.isLaidOut && !toolbarLayout.isLayoutRequested) {
            val params = binding.container.layoutParams as? ConstraintLayout.LayoutParams
            if (params != null && params.bottomMargin != toolbarLayout.height) {
                params.bottomMargin = toolbarLayout.height
                binding.container.layoutParams = params
            }
        } else {
            toolbarLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    // Removed first so the margin is applied only once, on the first layout after
                    // registration.
                    v.removeOnLayoutChangeListener(this)
                    (binding.container.layoutParams as? ConstraintLayout.LayoutParams)?.let { lp ->
                        if (lp.bottomMargin != v.height) {
                            lp.bottomMargin = v.height
                            binding.container.layoutParams = lp
                        }
                    }
                }
            })
        }

        binding.imageLeft.setOnClickListener {
            binding.container.removeAllViews()
            finish()
        }
        binding.imageRight.setOnClickListener {
            // generate runs only when DoubleClickUtils.isFastClick() returns true.
            if (DoubleClickUtils.isFastClick()) {
                generate()
            }
        }

        // A null or empty path leaves bitmap null, and the check below then finishes the activity;
        // the load is given 1024 by 1024 as bounds.
        if (!imagePath.isNullOrEmpty()) {
            bitmap = BitmapLoader.load(imagePath, 1024, 1024)
        }

        val cropBitmap = bitmap
        if (cropBitmap == null || cropBitmap.isRecycled) {
            finish()
        } else {
            setupCropView()
        }
    }

    /**
     * Converts a rect in loaded-bitmap pixels into view coordinates and writes it to the Edge
     * constants, not to cropImageView. coeffX and coeffY are bitmap pixels per screen pixel of the
     * displayed image rect. For example, a 1000 px wide bitmap shown in a 500 px rect at left 40
     * gives coeffX 2, so a crop left of 200 maps to 200 / 2 + 40 = 140.
     */
    private fun applyCropRect(cropRectF: RectF) {
        val provider = bitmapProvider ?: return
        val croppedBitmap = provider()
        // The border paint's stroke width is passed as padding when finding the displayed image
        // rect.
        val rectPadding = IntrinsicDrawCropsUtil.getBorderPaint(this).strokeWidth
        val cropperRect = CropRectUtil.getInitialCropRectFromViewBorder(croppedBitmap, cropImageView!!, rectPadding)
        val coeffX = croppedBitmap.width * 1f / cropperRect.width()
        val coeffY = croppedBitmap.height * 1f / cropperRect.height()
        val width = cropRectF.width() / coeffX
        val height = cropRectF.height() / coeffY
        val left = (cropRectF.left / coeffX) + cropperRect.left
        val top = (cropRectF.top / coeffY) + cropperRect.top
        Edge.LEFT.setCoordinate(left)
        Edge.TOP.setCoordinate(top)
        Edge.RIGHT.setCoordinate(left + width)
        Edge.BOTTOM.setCoordinate(top + height)
    }

    private fun setupCropView() {
        cropImageView = CropImageView(this)
        binding.container.removeAllViews()
        val flp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        flp.gravity = Gravity.CENTER
        binding.container.addView(cropImageView, flp)
        cropImageView!!.setImageBitmap(bitmap)
       val frameColor = cropImageView!!.resources.getColor(
           ColorIds.cropMask
       )
        cropImageView?.setCropMaskBackgroundColor(frameColor)
        cropImageView?.setOverlayBackground(frameColor.applyAlpha(0.75f))
        cropImageView?.setSizeTextVisible(false)
        cropImageView?.setShowGuidelines(false)
        cropImageView?.setShowCorners(false)
        // A missing ratio means 1:1; in free-crop mode the ratio is not used.
        val cut = (ratio ?: Pair(1, 1))
        if (supportFreeCrop) {
            cropImageView?.setFixedAspectRatio(false)
            minWidth = DEFAULT_PADDING * 25
            minHeight = DEFAULT_PADDING * 25
        } else {
            cropImageView?.setFixedAspectRatio(true)
            cropImageView?.setAspectRatio(cut.first, cut.second)
            minWidth = DEFAULT_PADDING * 25
            // The minimum height follows the ratio in integer math, evaluated left to right: for
            // 3:4 it is 200 * 4 / 3 = 266. A zero first value falls back to 200.
            minHeight = if (cut.first != 0) {
                DEFAULT_PADDING * 25 * cut.second / cut.first
            } else {
                DEFAULT_PADDING * 25
            }
        }

        // Returns the loaded bitmap, which initViews has already checked is non-null and not
        // recycled.
        bitmapProvider = {
            bitmap!!
        }

        // Runs after the crop view has a size, so bitmapRect can be computed. A new size starts the
        // crop window over, so the initial rect is applied after each one; a relayout at the same
        // size keeps the user's crop.
        cropImageView?.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) return@addOnLayoutChangeListener
            val initialRect = initialCropRect
            // An empty rect, meaning zero or negative width or height, is not applied.
            if (initialRect != null && !isActivityDestroyed() && !initialRect.isEmpty) {
                applyCropRect(initialRect)
            }
        }
    }

    /**
     * Reads the crop on Dispatchers.IO and compares it with the minimum sizes; a null or too-small
     * rect shows a toast and the activity stays open. Otherwise, back on the UI thread, it returns
     * the rect under key_crop_image_rect with RESULT_OK, unless the activity has been destroyed by
     * then.
     */
    private fun generate() {
        lifecycleScope.launch(Dispatchers.IO) {
            cropRect = cropImageView?.transformRectF
            val rect = cropRect
            if (rect == null ||
                rect.width() < minWidth ||
                rect.height() < minHeight) {
                postTip()
            } else {
                runOnUiThread {
                    if (isActivityDestroyed()) {
                        return@runOnUiThread
                    }
                    binding.container.removeAllViews()
                    val intent = Intent()
                    intent.putExtra("key_crop_image_rect", cropRect)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    private fun postTip() {
        // The toast is skipped if the activity is already destroyed when this is called.
        if (!isActivityDestroyed()) {
            runOnUiThread {
                ToastUtil.show(this@FullScreenCropActivity, StringRes.cropTooSmall)
            }
        }
    }

    override fun onBackPressed() {
        // Detaches the crop view before the default back handling, as the cancel button does.
        binding.container.removeAllViews()
        super.onBackPressed()
    }
}
