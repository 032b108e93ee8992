package com.cydelor.edit.aiphoto

import android.graphics.Bitmap

/**
 * Provide the bitmap to crop in Duo mode.
 */
private class DuoCropBitmapProvider(private val bitmap: Bitmap) : () -> Bitmap {
    /**
     * Returns the constructor's bitmap reference on every call.
     */
    override fun invoke(): Bitmap {
        return bitmap
    }
}
