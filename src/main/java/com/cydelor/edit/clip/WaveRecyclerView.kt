/*
 * A horizontal RecyclerView for a waveform strip that, after its children draw, shades everything
 * outside a window five child widths wide, starting 40dp plus 1dp from the left, and marks both
 * window edges with white lines. A WaveLayoutManager attached through setLayoutManager holds mask
 * rectangles and scroll offsets, which updateFromLayoutManager copies into fields. In
 * right-to-left layouts the canvas is mirrored once per draw pass and touch x is flipped, so the
 * same left-to-right logic serves both directions.
 */
package com.cydelor.edit.clip

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.common.utils.RtlUtils
import com.cydelor.common.utils.ScreenUtils
import com.cydelor.edit.ColorIds

class WaveRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {
    /**
     * 水平偏移量
     */
    private var horizontalOffset = 0f

    /**
     * 最大滑动距离
     */
    private var maxStopScrollOffset = 0f

    private var waveLayoutManager: WaveLayoutManager? = null
    /**
     * Makes the RTL mirror apply once per pass: translate(width) plus scale(-1) applied twice maps
     * x to width-(width-x)=x, which cancels the mirror.
     */
    private var mirrorApplied = false
    private val mMaskPaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, ColorIds.maskColor)
            style = Paint.Style.FILL
            isFilterBitmap = true
        }
    }

    private val mMaskMaxPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, ColorIds.maskMaxColor)
            style = Paint.Style.FILL
            isFilterBitmap = true
        }
    }

    private val mWhitePaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, ColorIds.whiteColor)
            style = Paint.Style.FILL_AND_STROKE
            strokeWidth = ScreenUtils.dpToPx(context, 1f).toFloat()
        }
    }

    /**
     * 当前选中矩形区域大小
     */
    private var waveMaskRect: Rect? = null

    /**
     * 最大能选择矩形区域大小
     */
    private var waveMaxMaskRect: Rect? = null

    /**
     * Width of the most recently drawn child, recorded in drawChild only while the adapter has
     * items; draw skips the overlay while it is 0.
     */
    private var childWidth = 0

    /**
     * 线开始左上角偏移
     */
    private var waveStartOffset = 0

    /**
     * 线高度
     */
    private var waveLineHeight: Int = 0

    init {
        initDimensions()
    }

    override fun drawChild(canvas: Canvas, child: View, drawTime: Long): Boolean {
        if (RtlUtils.isRtl(context) && !mirrorApplied) {
            canvas.translate(width.toFloat(), 0f)
            canvas.scale(-1f, 1f)
            mirrorApplied = true
        }
        val result = super.drawChild(canvas, child, drawTime)
        if (adapter != null && adapter!!.itemCount != 0) {
            childWidth = child.width
        }
        return result
    }

    /**
     * Keeps a typed reference only for a WaveLayoutManager; attaching another kind of manager
     * leaves the earlier reference in place.
     */
    override fun setLayoutManager(layout: LayoutManager?) {
        super.setLayoutManager(layout)
        if (layout is WaveLayoutManager) {
            waveLayoutManager = layout
        }
    }

    /**
     * 位置标记线的坐标起点相对于父容器左上角偏移量
     *
     */
    private fun initDimensions() {
        waveStartOffset = ScreenUtils.dpToPx(context, 40f)
        waveLineHeight = ScreenUtils.dpToPx(context, 70f)
    }

    /**
     * Takes a snapshot of the layout manager's mask rectangles and offsets, which stay stale until
     * this is called again; it does nothing without a WaveLayoutManager.
     */
    fun updateFromLayoutManager() {
        val layoutManager = waveLayoutManager
        if (layoutManager != null) {
            waveMaskRect = layoutManager.waveMaskRect
            waveMaxMaskRect = layoutManager.waveMaxMaskRect
            horizontalOffset = layoutManager.horizontalOffset
            maxStopScrollOffset = layoutManager.maxStopScrollOffset
        }
    }

    override fun computeHorizontalScrollOffset(): Int {
        return super.computeHorizontalScrollOffset()
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (RtlUtils.isRtl(context)) {
            // In RTL, x becomes width - x to match the mirrored drawing (1000 px wide, a touch at
            // 200 becomes 800), and y is set to 0.
            event.setLocation(width - event.x, 0f)
        }
        // A disabled view returns false without forwarding the event.
        return isEnabled && super.dispatchTouchEvent(event)
    }

    /**
     * Layout and invalidation clear the flag so the next drawChild mirrors the new canvas.
     */
    override fun requestLayout() {
        if (RtlUtils.isRtl(context)) mirrorApplied = false
        super.requestLayout()
    }

    override fun invalidate() {
        if (RtlUtils.isRtl(context)) mirrorApplied = false
        super.invalidate()
    }

    override fun offsetLeftAndRight(offset: Int) {
        super.offsetLeftAndRight(offset)
    }

    override fun draw(canvas: Canvas) {
        // Each pass draws on a fresh canvas, so the RTL mirror is applied again.
        mirrorApplied = false
        super.draw(canvas)
        // 绘制左侧遮罩
        if (adapter == null || adapter!!.itemCount == 0 || childWidth == 0) {
            return
        }
        // At density 2, 80 px plus 2 px gives 82; with childWidth 30, rightLineLeft is 82 + 150 =
        // 232, so the masks cover x 0..81 and 231..width and the 140 px lines sit at 81 and 231.
        val leftRectRight = (waveStartOffset + ScreenUtils.dpToPx(context, 1f)).toFloat()
        val rightLineLeft = (leftRectRight + childWidth * 5).toFloat()
        canvas.drawRect(0f, 0f, leftRectRight - 1, height.toFloat(), mMaskPaint)
        // 绘制右侧遮罩
        canvas.drawRect(rightLineLeft - 1, 0f, width.toFloat(), height.toFloat(), mMaskPaint)
        Log.e(
            "WaveRecyclerView",
            "drawChild: horioffset=" + horizontalOffset + " mMaxStopScrollOffset=" + maxStopScrollOffset
        )
        canvas.drawLine(leftRectRight - 1, 0f, leftRectRight - 1, waveLineHeight.toFloat(), mWhitePaint)
        canvas.drawLine(rightLineLeft - 1, 0f, rightLineLeft - 1, waveLineHeight.toFloat(), mWhitePaint)
    }

    companion object {
        const val WAVE_COUNT: Int = 8
    }
}
