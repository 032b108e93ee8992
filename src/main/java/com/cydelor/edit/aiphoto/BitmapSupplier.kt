/*
 * Wraps an existing Bitmap and returns that same instance on every call.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap

/** 直接返回原始 Bitmap 的提供器。 */
internal class BitmapSupplier(private val bitmap: Bitmap) : () -> Bitmap {
    override fun invoke(): Bitmap = bitmap
}
