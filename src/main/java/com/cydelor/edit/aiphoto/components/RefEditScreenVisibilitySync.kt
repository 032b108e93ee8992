/*
 * Sets a shared visibility flag on invocation, leaving the state untouched when the new value
 * equals the current one.
 */
package com.cydelor.edit.aiphoto.components

import androidx.compose.runtime.MutableState

internal class RefEditScreenVisibilitySync(
    private val visible: MutableState<Boolean>,
) {
    operator fun invoke(next: Boolean) {
        if (visible.value != next) {
            visible.value = next
        }
    }
}
