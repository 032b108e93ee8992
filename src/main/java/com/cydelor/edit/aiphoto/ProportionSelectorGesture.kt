/*
 * Turns horizontal drags over a row of evenly spaced proportion labels into selected-index
 * callbacks. detectProportionDrag creates one shared IntRef and gives it to ProportionDragPosition
 * for the drag start and ProportionDragUpdate for each move. Both handlers map x offsets to
 * indices through computeIndex.
 */
package com.cydelor.edit.aiphoto

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.jvm.internal.Ref

object ProportionSelectorGesture {
    fun indexForOffset(scope: PointerInputScope, labels: List<String>, offsetX: Float): Int {
        return computeIndex(scope, labels, offsetX)
    }

    suspend fun PointerInputScope.detectProportionDrag(
        labels: List<String>,
        activeIndex: Int,
        selectedIndex: State<Int>,
        onSelectedIndexChange: State<(Int) -> Unit>,
    ) {
        // With no labels there is no index to report, so no drag detection is installed.
        if (labels.isEmpty()) return
        val draggingIndex = Ref.IntRef()
        draggingIndex.element = activeIndex
        val updateIndex = ProportionDragPosition(draggingIndex, selectedIndex, this, labels, onSelectedIndexChange)
        val handle = ProportionDragUpdate(draggingIndex, this, labels, onSelectedIndexChange)
        detectDragGestures(
            onDragStart = updateIndex,
            onDrag = handle,
        )
    }

    private fun computeIndex(scope: PointerInputScope, labels: List<String>, offsetX: Float): Int {
        // Before layout the width is zero, so index 0 is returned.
        if (scope.size.width <= 0) return 0
        val sliderStep = scope.size.width.toFloat() / labels.size
        if (sliderStep <= 0f) return 0

        // Moves on to the next index once the offset is past 80% of a step.
        val position = offsetX / sliderStep
        val base = position.toInt()
        // Example: width 500 with 5 labels gives step 100; x 185 gives position 1.85 and index 2,
        // while x 175 stays at 1. The result is clamped to 0..lastIndex.
        val threshold = base + if ((position - base) > 0.8f) 1 else 0
        return threshold.coerceIn(0, labels.lastIndex)
    }
}
