/*
 * Copies a laid-out element's measured height into shared Compose state, skipping the write when
 * the stored height already matches.
 */
package com.cydelor.edit.aiphoto.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

internal class RefEditScreenSyncHeight(
    private val scale: MutableState<Int>,
) {
    fun syncHeight(coordinates: LayoutCoordinates) {
        // The measured height is stored in whole pixels.
        val y = coordinates.size.height
        if (scale.value != y) {
            scale.value = y
        }
    }
}
