/*
 * Click callback that invokes the wrapped tab button handler with no extra logic.
 */
package com.cydelor.edit.aiphoto

internal class TabButtonClick(
    private val onClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onClick()
    }
}
