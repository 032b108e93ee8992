package com.cydelor.edit.view

import android.annotation.SuppressLint
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.RectF
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

/**
 * Turns drags and pinches on [view] into a matrix over a rect: the rect moved and scaled by the
 * matrix stays inside the parent size. Each change is reported through setOnMatrixChanged.
 */
@SuppressLint("ClickableViewAccessibility")
class TouchTransformHelper(private val view: View) {

    /** The current transform of the rect. */
    val matrix = Matrix()

    private val rect = RectF()
    private val parentSize = Point()
    private var onMatrixChanged: ((Matrix) -> Unit)? = null
    private var userTouchListener: View.OnTouchListener? = null
    private var scaleEnabled = true
    private var transformEnabled = true
    private var lockX = false
    private var lockY = false
    private var lastX = 0f
    private var lastY = 0f
    private val mapped = RectF()
    private val scaleDetector = ScaleGestureDetector(view.context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            if (scaleEnabled) apply(Matrix(matrix).apply { postScale(detector.scaleFactor, detector.scaleFactor, detector.focusX, detector.focusY) })
            return true
        }
    })

    init {
        view.setOnTouchListener { v, event ->
            userTouchListener?.onTouch(v, event)
            onTouch(event)
        }
    }

    fun setRect(rect: RectF) {
        this.rect.set(rect)
    }

    fun setParentSize(size: Point) {
        parentSize.set(size.x, size.y)
    }

    fun setOnMatrixChanged(listener: (Matrix) -> Unit) {
        onMatrixChanged = listener
    }

    /** Whether pinching scales; [reset] also drops the scale and move made so far. */
    fun setEnableScale(enabled: Boolean, reset: Boolean) {
        scaleEnabled = enabled
        if (reset) apply(Matrix())
    }

    /** Whether dragging moves, and whether the move is locked horizontally or vertically. */
    fun setEnableTransform(enabled: Boolean, lockX: Boolean, lockY: Boolean) {
        transformEnabled = enabled
        this.lockX = lockX
        this.lockY = lockY
    }

    /** A listener that sees every touch first; what it returns is not used. */
    fun setOnTouchListener(listener: View.OnTouchListener) {
        userTouchListener = listener
    }

    private fun onTouch(event: MotionEvent): Boolean {
        if (!scaleEnabled && !transformEnabled) return false
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX
                lastY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> if (transformEnabled && !scaleDetector.isInProgress && event.pointerCount == 1) {
                val dx = if (lockX) 0f else event.rawX - lastX
                val dy = if (lockY) 0f else event.rawY - lastY
                apply(Matrix(matrix).apply { postTranslate(dx, dy) })
                lastX = event.rawX
                lastY = event.rawY
            }
            MotionEvent.ACTION_POINTER_UP -> {
                val other = if (event.actionIndex == 0) 1 else 0
                lastX = event.getX(other) + event.rawX - event.x
                lastY = event.getY(other) + event.rawY - event.y
            }
        }
        return true
    }

    /** Takes [candidate] if the rect it maps still fits the parent, moved back inside if needed. */
    private fun apply(candidate: Matrix) {
        candidate.mapRect(mapped, rect)
        if (parentSize.x > 0 && parentSize.y > 0) {
            if (mapped.width() > parentSize.x || mapped.height() > parentSize.y || mapped.width() < 1f) return
            val dx = when {
                mapped.left < 0 -> -mapped.left
                mapped.right > parentSize.x -> parentSize.x - mapped.right
                else -> 0f
            }
            val dy = when {
                mapped.top < 0 -> -mapped.top
                mapped.bottom > parentSize.y -> parentSize.y - mapped.bottom
                else -> 0f
            }
            candidate.postTranslate(dx, dy)
        }
        matrix.set(candidate)
        onMatrixChanged?.invoke(matrix)
    }
}
