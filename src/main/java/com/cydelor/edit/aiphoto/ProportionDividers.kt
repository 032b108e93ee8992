/*
 * Draw callback that paints lines between adjacent proportion labels, spaced evenly across the
 * canvas width along its vertical center.
 */
package com.cydelor.edit.aiphoto

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp

internal class ProportionDividers(
    private val labels: List<String>,
    private val highlightedIndices: Set<Int>,
    private val highlightColor: Color,
    private val normalColor: Color,
    private val lineWidth: Dp,
) : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        // With fewer than two labels there is no gap to connect, so nothing is drawn.
        if (labels.size < 2) return
        val step = canvas.size.width / labels.size
        val centerY = canvas.size.height / 2.0f
        val lastIndex = labels.lastIndex
        for (i in 0 until lastIndex) {
            val position = i.toFloat()
            canvas.drawLine(
                color = if (highlightedIndices.contains(i + 1)) highlightColor else normalColor,
                start = Offset((0.5f + position) * step, centerY),
                end = Offset((position + 1.5f) * step, centerY),
                strokeWidth = with(canvas) { lineWidth.toPx() },
            )
        }
    }
}
