/*
 * The result of a Compose effect that, when Compose disposes it, calls callback once with the
 * stored index.
 */
package com.cydelor.edit.aiphoto

import androidx.compose.runtime.DisposableEffectResult

class DisposeHandle(
    val callback: (i:Int)->Unit,
    private val index: Int
) : DisposableEffectResult {
    override fun dispose() {
        callback(index)
    }
}
