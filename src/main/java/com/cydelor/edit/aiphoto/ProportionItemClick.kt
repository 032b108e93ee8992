/*
 * Click callback that passes its fixed index to the selection handler.
 */
package com.cydelor.edit.aiphoto

internal class ProportionItemClick(
    private val onSelect: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        onSelect(index)
    }
}
