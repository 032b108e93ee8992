/*
 * Lets the user draw a free-ratio crop on an image given by path, then returns it both as a rect
 * normalized to 0..1 and as a pixel rect. setupViews wires the buttons. For a non-empty path it
 * calls setupCropView, which builds the CropImageView and restores any normalized rect passed in;
 * a missing path instead shows a failure toast and finishes. confirmCrop reads both rects from the
 * view and finishes with RESULT_OK.
 */
package com.cydelor.edit.aiphoto

import android.app.Activity
import android.content.Intent
import android.graphics.RectF
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import app.edit.binding.PreviewPanelBinding
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.constance.Const
import com.cydelor.common.utils.LogUtil
import com.cydelor.edit.DimenRes
import com.cydelor.edit.StringRes
import com.cydelor.editor.crop.CropImageView
import com.cydelor.common.utils.DoubleClickUtils
import com.cydelor.common.utils.ToastUtils as ToastUtil

/**
 * 头尾裁剪页面
 */
internal class HeadTailCropNewActivity : BaseEditActivity() {

    private val binding: PreviewPanelBinding by lazy {
        PreviewPanelBinding.inflate(layoutInflater)
    }

    private val imagePath by lazy {
        intent.getStringExtra("key_singlegallery_path")
    }

    /**
     * Optional starting crop, in the same normalized form that confirmCrop returns under this key.
     */
    private val initialNormalizedRect by lazy {
        intent.getParcelableExtra<RectF?>("key_normalized_crop_rect")
    }

    private var cropImageView: CropImageView? = null

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.contentLayout)
        setupViews()
    }

    private fun setupViews() {
        // 设置状态栏适配
        val statusBarHeight = this.getStatusBarHeightNotch()
        if (Const.STATUS_HEIGHT_DEFAULT == null || statusBarHeight != Const.STATUS_HEIGHT_DEFAULT) {
            binding.divider.layoutParams.height = this.getStatusBarHeightNotch()
        }

        // 设置按钮点击事件
        binding.imageLeft.setOnClickListener {
            binding.container.removeAllViews()
            finish()
        }
        binding.imageRight.setOnClickListener {
            // confirmCrop runs only when DoubleClickUtils.isFastClick() returns true.
            if (DoubleClickUtils.isFastClick()) {
                confirmCrop()
            }
        }

        // 设置裁剪视图
        if (imagePath.isNullOrEmpty()) {
            ToastUtil.show(this, StringRes.cropFailed)
            finish()
        } else {
            // The path is non-empty here because of the check above.
            setupCropView(imagePath!!)
        }
    }

    private fun setupCropView(imagePath: String) {
        val cropView = CropImageView(this).apply {
            setImagePath(imagePath)
            // 设置裁剪参数
            setGuidelines(CropImageView.Guidelines.OFF)
            setFixedAspectRatio(false)  // 允许自由调整裁剪框比例
            setMultiTouchEnabled(true)  // 启用多点触控
            setCropRectPaddingHorizontal(resources.getDimensionPixelSize(DimenRes.cropPaddingHorizontal))
        }
        cropImageView = cropView

        // 添加到容器
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ).apply {
            gravity = Gravity.CENTER
        }
        binding.container.removeAllViews()
        binding.container.addView(cropView, params)

        // 设置初始裁剪区域
        initialNormalizedRect?.let { normalizedRect ->
            cropView.post {
                cropImageView?.run {
                    cropNormalizedRect = normalizedRect
                }
            }
        }
    }

    private fun confirmCrop() {
        val cropView = cropImageView
        // Reached only if setupCropView never ran, for example after a missing path.
        if (cropView == null) {
            ToastUtil.show(this, StringRes.cropFailed)
            return
        }

        // 获取裁剪框的归一化矩形 (0-1)
        val normalizedRect = cropView.cropNormalizedRect ?: RectF(0f, 0f, 1f, 1f)
        // isEmpty is true when left >= right or top >= bottom; such a rect shows a failure toast
        // and sets no result.
        if (normalizedRect.isEmpty) {
            ToastUtil.show(this, StringRes.cropFailed)
            return
        }
        // Returns a copy of the view's pixel rect, or an empty RectF when the view has none.
        val pixelRect = cropView.cropRect?.let { RectF(it) } ?: RectF()

        // 返回结果
        val resultIntent = Intent().apply {
            putExtra("key_normalized_crop_rect", normalizedRect)
            putExtra("key_crop_image_rect", pixelRect)
        }
        LogUtil.log("HeadTailCropNew", "return normalized rect: $normalizedRect")
        setResult(Activity.RESULT_OK, resultIntent)
        // Detaches the crop view before finishing, as the cancel button does.
        binding.container.removeAllViews()
        finish()
    }
}
