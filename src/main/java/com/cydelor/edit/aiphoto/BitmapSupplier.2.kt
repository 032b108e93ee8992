/*
 * Wraps one bitmap as a function that returns it on every call.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap

internal class BitmapSupplier(private val bitmap: Bitmap) : () -> Bitmap {
    override fun invoke(): Bitmap {
        return bitmap
    }
}
