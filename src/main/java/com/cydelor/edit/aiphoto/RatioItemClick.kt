/*
 * Click callback that forwards unchanged to the wrapped handler and adds no behavior.
 */
package com.cydelor.edit.aiphoto

internal class RatioItemClick(
    private val onClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onClick()
    }
}
