/*
 * Copies a laid-out element's measured pixel width into shared Compose state, writing only when
 * the stored value differs.
 */
package com.cydelor.edit.aiphoto.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

internal class RefEditScreenSyncWidth(
    private val width: MutableState<Int>,
) {
    fun syncWidth(coordinates: LayoutCoordinates) {
        val next = coordinates.size.width
        if (width.value != next) {
            width.value = next
        }
    }
}
