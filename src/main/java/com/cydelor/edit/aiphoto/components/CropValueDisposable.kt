/*
 * On dispose, passes the value captured at construction to onValueChanged, whatever has changed
 * since.
 */
package com.cydelor.edit.aiphoto.components

import androidx.compose.runtime.DisposableEffectResult

class CropValueDisposable(
    private val onValueChanged: (Int) -> Unit,
    private val value: Int,
) : DisposableEffectResult {
    override fun dispose() {
        onValueChanged(value)
    }
}
