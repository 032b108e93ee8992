/*
 * Supplies the same captured bitmap on every call.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap

private class BitmapProvider(private val bitmap: Bitmap) : () -> Bitmap {
    override fun invoke(): Bitmap = bitmap
}
