/*
 * Click callback that only forwards to the wrapped no-argument click handler.
 */
package com.cydelor.edit.aiphoto

internal class GenerateBarClick(
    private val onClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onClick()
    }
}
