/*
 * Click callback that forwards to the replace handler supplied by ReplaceButtonComposable.
 */
package com.cydelor.edit.aiphoto

internal class ReplaceClickAction(
    private val onReplace: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onReplace()
    }
}
