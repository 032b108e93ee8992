package com.cydelor.edit.aiphoto.components

import androidx.compose.runtime.y_2

class CropValueDisposable(
    private val onValueChanged: (Int) -> Unit,
    private val value: Int,
) : y_2 {
    override fun dispose() {
        // Reports the value captured at construction, not any later value.
        onValueChanged(value)
    }
}
