/*
 * Wraps a possibly null Bitmap as a function that returns that same value on every call.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap

internal class AiToolBitmapProvider(
    private val bitmap: Bitmap?,
) : () -> Bitmap? {
    override fun invoke(): Bitmap? = bitmap
}
