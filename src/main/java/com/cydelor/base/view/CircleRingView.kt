/*
 * A View that draws a filled circle and a stroked ring of the same radius, both centered in its
 * bounds. Colors, stroke width and radius come from AttrIds.CircleRingView styled attributes, with
 * white and 20/4 px defaults. Only the radius setter schedules a redraw; onDraw reuses one Paint
 * and one RectF, switching the Paint between fill and stroke on every pass.
 */
package com.cydelor.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.cydelor.base.AttrIds

class CircleRingView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    View(context, attrs, defStyleAttr) {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    var crRadius: Float = 20f
        set(value) {
            field = value
            // postInvalidate lets the radius be changed from a non-UI thread.
            postInvalidate()
        }
    /**
     * Changing this or the fields below does not redraw by itself; call invalidate afterward.
     */
    var crStrokeColor = Color.WHITE
    var crStrokeWidth = 4f
    var crSolidColor = Color.WHITE
    var crPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    var strokeRectF = RectF()

    init {
        val array = context.obtainStyledAttributes(attrs, AttrIds.CircleRingView, defStyleAttr, 0)
        crStrokeColor = array.getColor(AttrIds.CircleRingView_crStrokeColor, Color.WHITE)
        crSolidColor = array.getColor(AttrIds.CircleRingView_crSolidColor, Color.WHITE)
        crStrokeWidth = array.getDimension(AttrIds.CircleRingView_crStrokeWidth, 4f)
        crRadius = array.getDimension(AttrIds.CircleRingView_crRadius, 20f)
        array.recycle()
        // Enables onDraw for this View.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        crPaint.style = Paint.Style.FILL
        crPaint.color = crSolidColor
        canvas.drawCircle(width * 0.5f, height * 0.5f, crRadius, crPaint)

        crPaint.style = Paint.Style.STROKE
        crPaint.color = crStrokeColor
        crPaint.strokeWidth = crStrokeWidth
        strokeRectF.left = width * 0.5f - crRadius
        strokeRectF.top = height * 0.5f - crRadius
        strokeRectF.right = width * 0.5f + crRadius
        strokeRectF.bottom = height * 0.5f + crRadius
        // A sweep of 360 degrees draws a full ring. The stroke is centered on the radius, so with
        // radius 20 and width 4 it covers 18 to 22 from the center.
        canvas.drawArc(strokeRectF, 360f, 360f, false, crPaint)
    }
}
