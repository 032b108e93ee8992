/*
 * Callback that receives layout coordinates and stores p_2.f(coordinates.a()) in footerHeight. It
 * writes the state only when the value has changed, so an equal height causes no state write.
 */
package com.cydelor.edit.aiphoto

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.n

import e1.p_2

internal class FooterHeightMeasurer(
    private val footerHeight: MutableState<Int>,
) : (n) -> Unit {

    override fun invoke(coordinates: n) {
        onSizeMeasured(coordinates)
    }

    fun onSizeMeasured(coordinates: n) {
        val h = p_2.f(coordinates.a())
        if (footerHeight.value != h) {
            footerHeight.value = h
        }
    }
}
