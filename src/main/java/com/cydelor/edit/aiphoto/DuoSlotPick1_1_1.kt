/*
 * A no-argument callback whose invoke runs selectSlot, which always passes the fixed slot index 2
 * to onSlotSelected.
 */
package com.cydelor.edit.aiphoto

import kotlin.jvm.internal.Lambda

class DuoSlotPick1_1_1(
    private val onSlotSelected: (Int) -> Unit   // 传递 slot index
) : Lambda<Unit>(0),
    Function0<Unit> {

    override fun invoke() {
        selectSlot()
    }

    fun selectSlot() {
        onSlotSelected(2)
    }
}
