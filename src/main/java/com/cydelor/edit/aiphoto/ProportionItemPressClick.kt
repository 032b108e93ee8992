/*
 * Press callback that hands its stored index to the selection handler.
 */
package com.cydelor.edit.aiphoto

internal class ProportionItemPressClick(
    private val onSelect: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        onSelect(index)
    }
}
