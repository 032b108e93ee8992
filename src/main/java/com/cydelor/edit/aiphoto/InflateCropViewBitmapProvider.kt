/*
 * Hands back the same bitmap, captured at construction, on every call.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap

private class InflateCropViewBitmapProvider(private val bitmap: Bitmap) :
    Function0<Bitmap> {
    override fun invoke(): Bitmap = bitmap
}
