/*
 * Passes the selected upload slot's id on to the stored callback.
 */
package com.cydelor.edit.aiphoto.components

internal class RefEditScreenSlotSelect2(
    private val onSlotSelected: (Int) -> Unit,
) {
    fun onItemSelected(item: RefUploadSlotState) {
        onSlotSelected(item.slotId)
    }
}
