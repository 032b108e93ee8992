/*
 * Forwards the id of the selected upload slot to the supplied callback.
 */
package com.cydelor.edit.aiphoto.components

internal class RefEditScreenSlotSelect5(
    private val onSlotSelected: (Int) -> Unit,
) {
    fun onItemSelected(item: RefUploadSlotState) {
        onSlotSelected(item.slotId)
    }
}
