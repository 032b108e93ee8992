/*
 * Drag-move handler that maps the pointer's x to a label index and notifies the latest callback
 * only when the index changes. It shares the dragging index with ProportionDragPosition.
 */
package com.cydelor.edit.aiphoto

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.jvm.internal.Ref

internal class ProportionDragUpdate(
    private val draggingIndex: Ref.IntRef,
    private val scope: PointerInputScope,
    private val labels: List<String>,
    private val onSelectedIndexChange: State<(Int) -> Unit>,
) : (PointerInputChange, Offset) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Offset) {
        // Consuming the change keeps other pointer handlers from also acting on this drag event.
        change.consume()
        val index = ProportionSelectorGesture.indexForOffset(scope, labels, change.position.x)
        // Skipping an unchanged index avoids repeated callbacks while the pointer stays within one
        // slot.
        if (index != draggingIndex.element) {
            draggingIndex.element = index
            AiPhotoExpandComposeAct.callbackOf(onSelectedIndexChange)(index)
        }
    }
}
