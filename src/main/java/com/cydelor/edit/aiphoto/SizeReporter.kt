/*
 * Layout callback that reports the measured width and height, in pixels, from the given
 * coordinates.
 */
package com.cydelor.edit.aiphoto

import androidx.compose.ui.layout.LayoutCoordinates

internal class SizeReporter(
    private val onSizeChanged: (Int, Int) -> Unit,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(it: LayoutCoordinates) {
        onSizeChanged(it.size.width, it.size.height)
    }
}
