package com.cydelor.edit.aiphoto.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import kotlin.math.roundToInt

internal class RefEditScreenSyncHeight(
    private val scale: MutableState<Int>,
) {
    fun syncHeight(coordinates: LayoutCoordinates) {
        // The root-relative y offset is rounded to whole pixels: 12.5 stores 13, 12.4 stores 12.
        val y = coordinates.positionInRoot().y.roundToInt()
        if (scale.value != y) {
            scale.value = y
        }
    }
}
