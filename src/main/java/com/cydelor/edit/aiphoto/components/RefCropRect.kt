/*
 * Holds a crop rectangle as four float edges: left, top, right and bottom.
 */
package com.cydelor.edit.aiphoto.components

data class RefCropRect(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float
)
