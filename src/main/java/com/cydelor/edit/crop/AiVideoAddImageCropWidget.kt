/*
 * Draws a crop overlay on top of the normal image drawing. On each draw, the view fits the
 * drawable into its bounds with centered scaling and scales the normalized cropRect onto that
 * fitted area. It then dims the four bands around the crop and strokes a white border inside it.
 * setCropRect is the only writer of cropRect. It copies the given values and schedules a redraw,
 * and a null or empty rect turns the overlay off.
 */
package com.cydelor.edit.crop

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Xfermode
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class AiVideoAddImageCropWidget(context: Context, attrs: AttributeSet) :
    AppCompatImageView(context, attrs) {
    /**
     * Partly transparent black (alpha 0x9A of 0xFF), so the image still shows through the dimmed
     * bands.
     */
    private val mBackgroundPaint by lazy {
        newColorPaint(Color.parseColor("#9A000000"))
    }

    private val mClearBackgroundPaint by lazy {
        newColorPaint(Color.BLACK)
    }

    private val mXfermode: Xfermode by lazy { PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
    private val mBorderPaint by lazy {
        Paint().apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = 4f
            isAntiAlias = true
        }
    }
    /**
     * Scratch objects that onDraw overwrites on every pass; cropRect is the only one that keeps
     * state between frames.
     */
    private val viewRect = RectF()
    private val drawableRect = RectF()
    private val cropRect = RectF()
    private val scaledCropRect = RectF()
    private val borderRect = RectF()
    /**
     * The overlay lines up with the drawn image only when the view itself uses fit-center scaling,
     * because this matrix always assumes Matrix.ScaleToFit.CENTER.
     */
    private val imageMatrix = Matrix()

    private fun drawBorder(canvas: Canvas, rect: RectF) {
        // Keep the stroke inside the crop area
        val halfStrokeWidth = mBorderPaint.strokeWidth / 2f
        borderRect.set(rect)
        // With a stroke width of 4, the rect shrinks by 2 on each side, so the stroke's outer edge
        // lands exactly on the crop edge.
        borderRect.inset(halfStrokeWidth, halfStrokeWidth)
        // A crop narrower or shorter than the full stroke width (4 px) gets no border at all.
        if (borderRect.width() <= 0f || borderRect.height() <= 0f) {
            return
        }
        canvas.drawRect(borderRect, mBorderPaint)
    }

    private fun newColorPaint(color: Int): Paint {
        return Paint().apply {
            this.color = color
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Without a crop rect or a drawable, only the plain image is drawn.
        if (cropRect.isEmpty || drawable == null) return
        val secWidth = width.toFloat()
        val secHeight = height.toFloat()
        viewRect.set(0f, 0f, secWidth, secHeight)
        drawableRect.set(
            0f, 0f, drawable.intrinsicWidth.toFloat(),
            drawable.intrinsicHeight.toFloat()
        )
        // Example: a 1000x500 drawable in a 400x400 view scales by 0.4, so drawableRect becomes
        // (0, 100, 400, 300) after mapRect.
        imageMatrix.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER)
        imageMatrix.mapRect(drawableRect)
        // cropRect is normalized to the drawable's size
        scaledCropRect.set(
            cropRect.left * drawableRect.width(), cropRect.top * drawableRect.height(),
            cropRect.right * drawableRect.width(), cropRect.bottom * drawableRect.height()
        )
        // Continuing the example, a crop of (0.25, 0, 0.75, 1) scales to (100, 0, 300, 200) and
        // the offset moves it to (100, 100, 300, 300).
        scaledCropRect.offset(drawableRect.left, drawableRect.top)

        // Dim everything around the crop area
        canvas.drawRect(
            drawableRect.left, drawableRect.top,
            scaledCropRect.left, drawableRect.bottom, mBackgroundPaint
        )
        // The left and right bands span the full height, and the top and bottom bands only the
        // crop's width, so no area is dimmed twice.
        canvas.drawRect(
            scaledCropRect.right, drawableRect.top,
            drawableRect.right, drawableRect.bottom, mBackgroundPaint
        )
        canvas.drawRect(
            scaledCropRect.left, drawableRect.top,
            scaledCropRect.right, scaledCropRect.top, mBackgroundPaint
        )
        canvas.drawRect(
            scaledCropRect.left, scaledCropRect.bottom,
            scaledCropRect.right, drawableRect.bottom, mBackgroundPaint
        )
        drawBorder(canvas, scaledCropRect)
    }

    /**
     * The values are copied into cropRect, so the caller may reuse its RectF. postInvalidate also
     * allows calls from a non-UI thread.
     */
    fun setCropRect(rect: RectF?) {
        if (rect == null) {
            cropRect.setEmpty()
            postInvalidate()
            return
        }
        cropRect.set(rect)
        postInvalidate()
    }

}
