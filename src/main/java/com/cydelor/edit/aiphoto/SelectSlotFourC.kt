/*
 * Calls the wrapped callback with slot id 4 on every invocation.
 */
package com.cydelor.edit.aiphoto

internal class SelectSlotFourC(
    private val onSelected: (Int) -> Unit,
) : Function0<Unit> {
    override operator fun invoke() {
        onSelected(4)
    }
}
