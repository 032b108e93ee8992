/*
 * Drag-start handler that seeds the shared dragging index from the current selection, then reports
 * the touched slot if it differs.
 */
package com.cydelor.edit.aiphoto

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.jvm.internal.Ref

internal class ProportionDragPosition(
    private val draggingIndex: Ref.IntRef,
    private val selectedIndex: State<Int>,
    private val scope: PointerInputScope,
    private val labels: List<String>,
    private val onSelectedIndexChange: State<(Int) -> Unit>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // Resyncing from selectedIndex at each drag start means the comparison below uses the
        // selection as it is now, not a value left from an earlier drag; ProportionDragUpdate then
        // keeps updating this same IntRef.
        draggingIndex.element = AiPhotoExpandComposeAct.stateIntValueOf(selectedIndex)
        val index = ProportionSelectorGesture.indexForOffset(scope, labels, offset.x)
        if (index != draggingIndex.element) {
            draggingIndex.element = index
            AiPhotoExpandComposeAct.callbackOf(onSelectedIndexChange)(index)
        }
    }
}
