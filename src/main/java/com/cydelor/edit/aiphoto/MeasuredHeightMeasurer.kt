/*
 * Callback that computes p_2.f(coordinates.a()) and writes it into measuredHeight only when it
 * differs. scrollToHugFooter subtracts a measuredHeight from both the page height and the scroll
 * target.
 */
package com.cydelor.edit.aiphoto

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.n

import e1.p_2

internal class MeasuredHeightMeasurer(
    private val measuredHeight: MutableState<Int>,
) : (n) -> Unit {

    override fun invoke(coordinates: n) {
        onSizeMeasured(coordinates)
    }

    fun onSizeMeasured(coordinates: n) {
        val h = p_2.f(coordinates.a())
        if (measuredHeight.value != h) {
            measuredHeight.value = h
        }
    }

}
