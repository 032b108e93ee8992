/*
 * Item click that forwards its index only when DoubleClickUtils.canClick returns true; otherwise
 * the tap is dropped.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.common.utils.DoubleClickUtils

internal class RatioItemSelect(
    private val onSelect: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        if (DoubleClickUtils.canClick()) {
            onSelect(index)
        }
    }
}
