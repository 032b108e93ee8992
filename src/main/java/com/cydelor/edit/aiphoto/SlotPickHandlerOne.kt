/*
 * Adapts an (Int) callback to take a slot state by passing on that slot's slotId.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.edit.aiphoto.components.AiPhotoSlotState

internal class SlotPickHandlerOne(
    private val onSelected: (Int) -> Unit,
) : Function1<AiPhotoSlotState, Unit> {
    override operator fun invoke(slot: AiPhotoSlotState) {
        onSelected(slot.slotId)
    }
}
