/*
 * Shows a photo over a blurred copy of itself inside a frame sized for expansion, and tracks where
 * the photo sits in that frame. setParentImage (free mode) and setProportionalParentImage
 * (proportion mode) decode the image, size the frame and the photo, and load the blurred
 * background. They then call setDataSource, which runs initMeasureLayout and applyRectToViews. In
 * free mode a TouchTransformHelper maps the photo's base rect through each new matrix; the result
 * is stored in freeLocation and applied as a translation. getLocation reports the gaps between the
 * photo and the frame edges, and free-mode placements are remembered per ratio key until the image
 * is replaced.
 */
package com.cydelor.edit.view

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import blur.BlurTransform
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cydelor.base.bean.ExpandMode
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.ThreadUtils
import com.cydelor.edit.DimenRes
import imaging.BitmapLoader
import app.edit.binding.ImageStripBinding
import app.editor.effect.ImageRatio

/**
 * Hosts the inflated strip layout. Its state is a base rect and a current location for each mode,
 * plus per-ratio placements for free mode.
 */
class AiExpandView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    companion object {
        private const val TAG = "AiExpandView"
    }

    /**
     * Inflated on first access and attached to this layout; every child view used below comes from
     * it.
     */
    val binding by lazy {
        ImageStripBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * Untransformed photo rect in free mode. Touch matrices map this rect to the shown position,
     * and translations are measured from it.
     */
    private var freeRect = RectF()

    /**
     * Photo rect in proportion mode; it is always the rect centred in the frame.
     */
    private var proportionRect = RectF()

    /**
     * Last photo rect per ratio key in free mode, so returning to a ratio restores its placement.
     * Cleared when the image is replaced.
     */
    private val freeRects = linkedMapOf<String, RectF>()

    /**
     * False while a finger is down or moving, which keeps the move hint hidden during a drag.
     */
    private var showHint = true

    /**
     * Photo rect currently shown in free mode, in frame coordinates. Read by getLocation and used
     * to place the move hint.
     */
    private var freeLocation = RectF()

    /**
     * Proportion-mode counterpart of freeLocation.
     */
    private var proportionLocation = RectF()

    private val savedFreeRects = linkedMapOf<String, RectF>()

    /**
     * Pixel size of the move hint drawable. It is also reserved as spacing when the frame height
     * is worked out.
     */
    private val overlayMoveDrawableSize by lazy {
        resources.getDimensionPixelSize(DimenRes.overlayMoveDrawableSize)
    }

    /**
     * Set by setParentImage or setProportionalParentImage; it decides nearly every branch below.
     */
    var expandMode: ExpandMode = ExpandMode.EXPAND_PROPORTION_MODE

    private var imagePath = ""

    /**
     * When false, no TouchTransformHelper is created and the photo keeps its first layout.
     */
    private var enableTouch = true

    /**
     * Must be set before any free-mode layout, because its ratio string keys freeRects. Its size
     * pair gives the frame's aspect.
     */
    private var expandRatio: ImageRatio? = null

    /**
     * Lowered only for the length of a non-animated setProportionalParentImage call.
     */
    private var animateFirstLayout = true

    var subscribe: (() -> Unit)? = null

    private var onRectChanged: ((RectF) -> Unit)? = null

    /**
     * A new helper replaces the previous one on every setDataSource call.
     */
    private var touchHelper: TouchTransformHelper? = null

    /**
     * Shows the hint after 200 ms, but only in free mode and only while no drag is active;
     * otherwise hides it at once.
     */
    private fun updateMoveHintVisibility() {
        if (showHint) {
            if (expandMode == ExpandMode.EXPAND_FREE_MODE) {
                postDelayed({
                    binding.ivMoveHint.isVisible = true
                }, 200)
            } else {
                binding.ivMoveHint.isVisible = false
            }
        } else {
            binding.ivMoveHint.isVisible = false
        }
    }

    /**
     * 设置数据源
     *
     * @param imagePath 图片路径
     * @param contentWidth 宽度
     * @param contentHeight 高度
     * @param parentWidth 真实宽度
     * @param parentHeight 真实高度
     */
    fun setDataSource(
        imagePath: String, contentWidth: Int, contentHeight: Int, parentWidth: Int,
        parentHeight: Int,
    ) {
        LogUtil.log(TAG, "setDataSource overlayGifPath:$imagePath")
        this.imagePath = imagePath
        // The parent size is the frame and the content size is the photo; initMeasureLayout
        // centres the photo inside the frame.
        initMeasureLayout(binding, parentWidth, parentHeight, contentWidth, contentHeight)
        updateMoveHintVisibility()
    }

    /**
     * Returns the photo's distance from each edge of the blurred background in free mode: left and
     * top are its offsets, right and bottom the space left over. Example: background 900x1200 and
     * photo at (150,200) sized 600x800 give (150,200,150,200).
     */
    fun getLocation(): RectF {
        val freeLoc = this.freeLocation
        val left = freeLoc.left
        val top = freeLoc.top
        val bottom = binding.ivBlurBg.height.toFloat() - freeLoc.top - freeLoc.height()
        val right = binding.ivBlurBg.width.toFloat() - freeLoc.left - freeLoc.width()
        return RectF(left, top, right, bottom)
    }

    /**
     * Animates the view's layout size, and optionally its left and top margins, from their current
     * values to the targets over 200 ms. Each frame rewrites the layout params.
     */
    fun animateToRect(
        view: View,
        width: Int,
        height: Int,
        leftMargin: Int,
        topMargin: Int,
    ) {
        val startWidth = view.width
        val endWidth = width
        val widthAnimator = ValueAnimator.ofInt(startWidth, endWidth)
        widthAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            val layoutParams = view.layoutParams
            layoutParams.width = value
            view.layoutParams = layoutParams
        }
        val startHeight = view.height
        val endHeight = height
        val heightAnimator = ValueAnimator.ofInt(startHeight, endHeight)
        heightAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            val layoutParams = view.layoutParams
            layoutParams.height = value
            view.layoutParams = layoutParams
        }
        val animatorSet = AnimatorSet()
        // Margins are animated when both are positive, and always for the photo. Other calls that
        // pass 0,0 only resize the view and leave its current margins alone.
        if (leftMargin > 0 && topMargin > 0 || view === binding.ivPhoto) {
            // Starting margins are read from the view's current params.
            val startStartMargin = (view.layoutParams as? MarginLayoutParams)?.leftMargin ?: 0
            val endStartMargin = leftMargin
            val startMarginAnimator = ValueAnimator.ofInt(startStartMargin, endStartMargin)
            startMarginAnimator.addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                val layoutParams = view.layoutParams as MarginLayoutParams
                layoutParams.leftMargin = value
                view.layoutParams = layoutParams
            }
            val startTopMargin = (view.layoutParams as? MarginLayoutParams)?.topMargin ?: 0
            val topMarginEnd = topMargin
            val topMarginAnimator = ValueAnimator.ofInt(startTopMargin, topMarginEnd)
            topMarginAnimator.addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                val layoutParams = view.layoutParams as MarginLayoutParams
                layoutParams.topMargin = value
                view.layoutParams = layoutParams
            }
            animatorSet.playTogether(
                widthAnimator,
                heightAnimator,
                startMarginAnimator,
                topMarginAnimator
            )
        } else {
            animatorSet.playTogether(widthAnimator, heightAnimator)
        }
        animatorSet.duration = 200
        animatorSet.start()
    }

    /**
     * 更新真实尺寸并创建初始布局
     *
     * @param parentWidth 外层控件宽
     * @param parentHeight 外层控件高
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initMeasureLayout(
        binding: ImageStripBinding, parentWidth: Int, parentHeight: Int,
        contentWidth: Int, contentHeight: Int,
    ) {
        LogUtil.log(TAG, "parentW:$parentWidth,parentH:$parentHeight")
        // Centres the content in the parent: parent 900x1200 with content 450x600 gives
        // (225,300,675,900).
        val rect = RectF(
            (parentWidth - contentWidth) / 2f,
            (parentHeight - contentHeight) / 2f,
            (parentWidth + contentWidth) / 2f,
            (parentHeight + contentHeight) / 2f
        )
        if (expandMode == ExpandMode.EXPAND_FREE_MODE) {
            // A stored rect for this ratio wins over the centred one, so the photo reappears where
            // it was last left.
            if (freeRects.containsKey(expandRatio!!.ratio)) {
                this.freeRect.set(freeRects[expandRatio!!.ratio]!!)
            } else {
                freeRects[expandRatio!!.ratio] = rect
                this.freeRect.set(rect)
            }
        } else {
            // Proportion mode always starts centred.
            this.proportionRect.set(rect)
        }

        // The first pass sets or animates real sizes and margins; later passes only translate the
        // photo.
        applyRectToViews(
            binding, if (expandMode == ExpandMode.EXPAND_FREE_MODE) {
                freeRect
            } else {
                proportionRect
            }, parentWidth, parentHeight, true
        )
        if (enableTouch) {
            // The helper works on clPhoto with the active base rect and the frame size.
            // setEnableScale and setEnableTransform both receive the free-mode flag as their first
            // argument.
            touchHelper = TouchTransformHelper(binding.clPhoto).apply {
                setRect(if (expandMode == ExpandMode.EXPAND_FREE_MODE) freeRect else proportionRect)
                setParentSize(Point(parentWidth, parentHeight))
                val rectF = RectF()
                // Each matrix change maps the base rect into rectF and applies it as a non-first
                // pass. The same rectF object is reused across callbacks.
                setOnMatrixChanged {
                    it.mapRect(
                        rectF, if (expandMode == ExpandMode.EXPAND_FREE_MODE) {
                            freeRect
                        } else {
                            proportionRect
                        }
                    )
                    applyRectToViews(binding, rectF, parentWidth, parentHeight, false)
                    postDelayed({
                        LogUtil.log(TAG, "getlocation${getLocation()}")
                    }, 1000)
                }
                val out = RectF()

                // Applies the helper's current matrix once right away, so the shown position
                // matches the helper before any touch arrives.
                matrix.mapRect(
                    out, if (expandMode == ExpandMode.EXPAND_FREE_MODE) {
                        freeRect
                    } else {
                        proportionRect
                    }
                )
                applyRectToViews(binding, out, parentWidth, parentHeight, false)
                setEnableScale(
                    expandMode == ExpandMode.EXPAND_FREE_MODE, false
                )
                setEnableTransform(
                    expandMode == ExpandMode.EXPAND_FREE_MODE, false, false
                )
                // Returning false leaves the event unconsumed; the listener only toggles showHint.
                setOnTouchListener { _, event ->
                    showHint = !(event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE)
                    return@setOnTouchListener false
                }
            }
        }
    }

    /**
     * Records the rect as the current location for the mode and reports it to onRectChanged. It
     * then lays out the views (first pass) or shifts the photo by translation. width and height
     * are the frame size.
     */
    private fun applyRectToViews(
        binding: ImageStripBinding,
        rect: RectF,
        width: Int,
        height: Int,
        first: Boolean,
    ) {
        if (expandMode == ExpandMode.EXPAND_FREE_MODE) {
            // In free mode the rect also becomes the remembered placement for the current ratio
            // key.
            freeRects[expandRatio!!.ratio] = rect
            savedFreeRects[expandRatio!!.ratio] = rect
            freeLocation.set(rect)
        } else {
            proportionLocation.set(rect)
        }
        val freeSet = if (expandMode == ExpandMode.EXPAND_FREE_MODE) {
            freeLocation
        } else {
            proportionLocation
        }
        onRectChanged?.invoke(rect)
        // The first layout sets sizes immediately in free mode or when animation is off, and
        // animates them in proportion mode otherwise. clContent is always 56dp wider than the frame.
        if (first) {
            if (expandMode == ExpandMode.EXPAND_FREE_MODE || !animateFirstLayout) {
                val ivPhoto = binding.ivPhoto
                // The photo's size and margins come straight from the rect, truncated to whole
                // pixels.
                val layoutParams = (ivPhoto.layoutParams as MarginLayoutParams).apply {
                    this.width = freeSet.width()
                        .toInt().apply { LogUtil.log(TAG, "width:$this") }
                    this.height = freeSet.height()
                        .toInt().apply { LogUtil.log(TAG, "height:$this") }
                    this.topMargin = freeSet.top.toInt().apply { LogUtil.log(TAG, "topMargin:$this") }
                    this.leftMargin =
                        freeSet.left.toInt().apply { LogUtil.log(TAG, "leftMargin:$this") }
                }
                ivPhoto.layoutParams = layoutParams
                // The background and clPhoto fill the frame exactly.
                val ivBlurBg = binding.ivBlurBg
                ivBlurBg.layoutParams = (ivBlurBg.layoutParams as MarginLayoutParams)
                    .apply { this.width = width; this.height = height }
                val clPhoto = binding.clPhoto
                clPhoto.layoutParams = (clPhoto.layoutParams as MarginLayoutParams)
                    .apply { this.width = width; this.height = height }
                val clContent = binding.clContent
                clContent.layoutParams = (clContent.layoutParams as MarginLayoutParams).apply {
                    this.width = width + ThreadUtils.dpToPx(context, 56f);this.height = height
                }
            } else {
                // The photo animates to its rect, margins included. The frame views pass 0,0, so
                // only their size changes.
                animateToRect(
                    binding.ivPhoto,
                    freeSet.width().toInt(),
                    freeSet.height().toInt(),
                    freeSet.left.toInt(),
                    freeSet.top.toInt()
                )
                animateToRect(binding.clPhoto, width, height, 0, 0)
                animateToRect(binding.ivBlurBg, width, height, 0, 0)
                animateToRect(
                    binding.clContent,
                    width + ThreadUtils.dpToPx(context, 56f),
                    height,
                    0,
                    0
                )
            }
            // After 200 ms, centres the hint on the photo's top-right corner and adds 28dp, half
            // of clContent's extra 56dp. Example: right 500, top 100, 28dp = 84 px and a 48 px
            // hint give margins 560 and 76.
            postDelayed({
                val size = overlayMoveDrawableSize
                val margin = size / 2f
                binding.ivMoveHint.layoutParams = (binding.ivMoveHint.layoutParams
                    as MarginLayoutParams).apply {
                    this.leftMargin =
                        (freeLocation.right.toInt() + ThreadUtils.dpToPx(
                            context,
                            28f
                        ) - margin)
                            .toInt()
                    this.topMargin = freeLocation.top.toInt() - margin.toInt()
                }
            }, 200)
        } else {
            // Layout params stay fixed, and the photo moves by its offset from the base rect: a
            // location top of 250 with a base top of 300 gives translationY -50.
            binding.ivPhoto.translationY =
                freeSet.top - if (expandMode == ExpandMode.EXPAND_FREE_MODE) {
                    this.freeRect
                } else {
                    this.proportionRect
                }.top
            binding.ivPhoto.translationX =
                freeSet.left - if (expandMode == ExpandMode.EXPAND_FREE_MODE) {
                    this.freeRect
                } else {
                    this.proportionRect
                }.left
            // The hint follows the photo only when no drag is active.
            if (showHint) {
                postDelayed({
                    val size = overlayMoveDrawableSize
                    val margin = size / 2f
                    binding.ivMoveHint.layoutParams = (binding.ivMoveHint.layoutParams
                        as MarginLayoutParams).apply {
                        this.leftMargin =
                            (freeLocation.right.toInt() + ThreadUtils.dpToPx(
                                context,
                                28f
                            ) - margin)
                                .toInt()
                        this.topMargin = freeLocation.top.toInt() - margin.toInt()
                    }
                }, 200)
                if (expandMode == ExpandMode.EXPAND_FREE_MODE) {

                    postDelayed({
                        binding.ivMoveHint.isVisible = true
                    }, 200)
                } else {
                    binding.ivMoveHint.isVisible = false
                }
            } else {
                binding.ivMoveHint.isVisible = false
            }
        }


    }


    /**
     * Does nothing for a null or empty path. Otherwise Glide loads the file through BlurTransform
     * into the view.
     */
    private fun loadBlurBackground(gifPath: String?, imageView: ImageView) {
        // The expression isEmpty() != false is true both when the path is null and when it is
        // empty.
        if (gifPath?.isEmpty() != false) return
        LogUtil.log(TAG, "To blur $gifPath")
        Glide.with(imageView).load(gifPath).apply(
            RequestOptions.bitmapTransform(BlurTransform(25, 25))
        ).into(imageView)
    }

    /**
     * Switches to free mode and lays out the image for the given ratio. Returns false if the
     * bitmap is null, recycled or has a zero side. When replaceImage is set, every remembered
     * placement and location is dropped first.
     */
    fun setParentImage(
        parentHeight: Int,
        parenWidth: Int,
        expandRatio: ImageRatio,
        centerBiampPath: String,
        replaceImage: Boolean,
    ): Boolean {
        if (replaceImage) {
            freeRects.clear()
            savedFreeRects.clear()
            freeRect = RectF()
            freeLocation = RectF()
            proportionRect = RectF()
            proportionLocation = RectF()
        }
        binding.ivMoveHint.isVisible = false
        this.expandRatio = expandRatio
        expandMode = ExpandMode.EXPAND_FREE_MODE
        LogUtil.logMulti(
            TAG, "setParentImage parentHeight : $parentHeight",
            "parenWidth : $parenWidth"
        )
        val bitmap = BitmapLoader.decodeSampled(
            centerBiampPath, 1024, 1024
        )
        if (bitmap != null && bitmap.isRecycled.not()) {
            binding.ivPhoto.setImageBitmap(bitmap)
        } else {
            return false
        }
        val gifWidth = bitmap.width
        val gifHeight = bitmap.height
        if (gifWidth == 0 || gifHeight == 0) {
            return false
        }
        // The frame height is the parent height minus 36dp, capped at 444dp. When no more than the
        // hint size remains above that cap, the hint size is reserved instead. At 3x density (108
        // and 1332 px) with a 72 px hint, parent 1500 gives 1392 - 72 = 1320, and parent 2000
        // gives 1332.
        val paddingVertical = ThreadUtils.dpToPx(context, 36f)
        val maxProportionHeight = ThreadUtils.dpToPx(context, 444f)
        val expandRealHeight = parentHeight - paddingVertical
        val realHeight = if (expandRealHeight - maxProportionHeight <= overlayMoveDrawableSize) {
            expandRealHeight - overlayMoveDrawableSize
        } else {
            maxProportionHeight
        }
        // Fits the ratio's size into the width minus 56dp and the height budget. Example: size
        // (3,4) with 900 px of width and a 1332 px budget gives scale 300 and a 900x1200 frame.
        val scale = minOf(
            (parenWidth - ThreadUtils.dpToPx(context, 56f)).toFloat() / expandRatio.size.first,
            realHeight.toFloat() / expandRatio.size.second
        )
        val realWidth = (expandRatio.size.first * scale).toInt()
        val realContentHeight = (expandRatio.size.second * scale).toInt()
        var contentWidth: Int
        var contentHeight: Int
        val genRatio = realWidth / realContentHeight.toFloat()
        val imageRatio = gifWidth / gifHeight.toFloat()
        // Aspects are compared at two decimals. When the image already matches the frame, it is
        // drawn at half the frame on each side, leaving room to expand. Otherwise it is fitted
        // inside the frame, touching two opposite sides: a 900x1200 frame (0.75) with a square
        // image gives 900x900.
        if (Math.round(genRatio * 100.0) / 100.0 ==
            Math.round(imageRatio * 100.0) / 100.0
        ) {
            contentWidth = realWidth / 2
            contentHeight = realContentHeight / 2
        } else {
            if (genRatio > imageRatio) {
                contentWidth = (realContentHeight * imageRatio).toInt()
                contentHeight = realContentHeight
            } else {
                contentHeight = (realWidth / imageRatio).toInt()
                contentWidth = realWidth
            }

        }
        loadBlurBackground(centerBiampPath, binding.ivBlurBg)
        // The frame size becomes the parent size for the layout.
        setDataSource(centerBiampPath, contentWidth, contentHeight, realWidth, realContentHeight)
        return true
    }

    /**
     * Switches to proportion mode. The frame takes the image's own aspect, and the photo is drawn
     * at 100/scale of the frame. useAnim chooses whether the first layout animates. Returns false
     * on the same decode failures as setParentImage.
     */
    fun setProportionalParentImage(
        useAnim: Boolean,
        parentHeight: Int,
        parenWidth: Int,
        scale: Int,
        centerBiampPath: String,
        replaceImage: Boolean,
    ): Boolean {
        if (replaceImage) {
            freeRects.clear()
            savedFreeRects.clear()
            freeRect = RectF()
            freeLocation = RectF()
            proportionRect = RectF()
            proportionLocation = RectF()
        }
        expandMode = ExpandMode.EXPAND_PROPORTION_MODE
        binding.ivMoveHint.isVisible = false
        val bitmap = BitmapLoader.decodeSampled(
            centerBiampPath, 1024, 1024
        )
        if (bitmap != null && bitmap.isRecycled.not()) {
            binding.ivPhoto.setImageBitmap(bitmap)
        } else {
            return false
        }
        val gifWidth = bitmap.width
        val gifHeight = bitmap.height
        if (gifWidth == 0 || gifHeight == 0) {
            return false
        }

        val gifRation = gifWidth.toFloat() / gifHeight
        val paddingVertical = ThreadUtils.dpToPx(context, 36f)
        val maxProportionHeight = ThreadUtils.dpToPx(context, 444f)
        val expandRealHeight = parentHeight - paddingVertical
        val realHeight = if (expandRealHeight - maxProportionHeight <= overlayMoveDrawableSize) {
            expandRealHeight - overlayMoveDrawableSize
        } else {
            maxProportionHeight
        }
        var width: Int = (parenWidth - ThreadUtils.dpToPx(context, 56f))
        var height: Int = realHeight
        // When the width is the limiting side, the height follows from the available width.
        // Otherwise the height stays at realHeight and the width follows from the image ratio.
        if (!(width > gifRation * realHeight)) {
            height = (width / gifRation).toInt()
            width = (parenWidth - ThreadUtils.dpToPx(context, 56f))
        } else {
            width = (realHeight * gifRation).toInt()
        }
        // scale is a percentage of the content: a 900x900 frame with scale 150 gives 600x600
        // content, so a larger scale leaves more space around the photo.
        val ratio = scale / 100f
        var contentWidth = width / ratio
        var contentHeight = height / ratio
        loadBlurBackground(centerBiampPath, binding.ivBlurBg)
        if (useAnim) {
            setDataSource(
                centerBiampPath,
                contentWidth.toInt(),
                contentHeight.toInt(), width, height
            )
        } else {
            // Turned off only for this layout and restored right after it.
            animateFirstLayout = false
            setDataSource(
                centerBiampPath,
                contentWidth.toInt(), contentHeight.toInt(), width, height
            )
            animateFirstLayout = true
        }
        return true
    }
}
