/*
 * Lays out the named nodes along one horizontal line, each drawn as a dot with its label. An up
 * touch becomes the nearest node's index. nodeX is the one position rule for both drawing and hit
 * testing, so taps and dots agree. setNodes replaces the names and the selected set, then redraws.
 */
package com.cydelor.edit.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A line with evenly spaced nodes, each with its label below. Nodes in the selected set are drawn
 * highlighted; a tap reports the nearest node's index.
 */
class NodePointProcessBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface OnNodeClickListener {
        fun onNodeClick(index: Int)
    }

    private var names: List<String> = emptyList()
    private var selected: Set<Int> = emptySet()
    private var listener: OnNodeClickListener? = null
    private val density = resources.displayMetrics.density
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // White at 0x66 alpha; the same colour marks unselected nodes.
        color = 0x66FFFFFF
        strokeWidth = 2 * density
    }
    private val nodePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 12 * density
        textAlign = Paint.Align.CENTER
    }

    fun setNodes(names: List<String>, selectedIndices: Set<Int>) {
        this.names = names
        this.selected = selectedIndices
        invalidate()
    }

    fun setNodeClickListener(listener: OnNodeClickListener?) {
        this.listener = listener
    }

    /** The x position of node [index]: the nodes span the width minus a margin on each side. */
    fun nodeX(index: Int): Float {
        val margin = 24 * density
        if (names.size < 2) return width / 2f
        // With 5 nodes in 348 px at density 1, a margin of 24 leaves 300 px, so node 2 sits at 24
        // + 300 * 2 / 4 = 174. A single node is centred.
        return margin + (width - 2 * margin) * index / (names.size - 1)
    }

    /** The index of the node nearest to [x], or -1 without nodes. */
    fun nodeAt(x: Float): Int = names.indices.minByOrNull { Math.abs(nodeX(it) - x) } ?: -1

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The wanted height is 48 dp, adjusted by resolveSize to the parent's spec, and the result
        // is then forced as an exact height.
        val height = resolveSize((48 * density).toInt(), heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }

    override fun onDraw(canvas: Canvas) {
        if (names.isEmpty()) return
        // The line runs at a third of the height, and the labels sit 6 dp above the bottom edge.
        val lineY = height / 3f
        canvas.drawLine(nodeX(0), lineY, nodeX(names.size - 1), lineY, linePaint)
        names.forEachIndexed { i, name ->
            nodePaint.color = if (i in selected) Color.WHITE else 0x66FFFFFF
            canvas.drawCircle(nodeX(i), lineY, 5 * density, nodePaint)
            canvas.drawText(name, nodeX(i), height - 6 * density, textPaint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only the release counts, but every event is consumed so that the up arrives. Without
        // nodes, nodeAt gives -1 and nothing is reported.
        if (event.action == MotionEvent.ACTION_UP) {
            val index = nodeAt(event.x)
            if (index >= 0) listener?.onNodeClick(index)
        }
        return true
    }
}
