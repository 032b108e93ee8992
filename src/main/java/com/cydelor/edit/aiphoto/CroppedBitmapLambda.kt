/*
 * Returns the bitmap it was built with, and gives back the same instance on each call.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap

import kotlin.jvm.internal.Lambda

/** 返回传入的位图 */
internal class CroppedBitmapLambda(private val bitmap: Bitmap) : Lambda<Bitmap>(0), () -> Bitmap {
    override fun invoke(): Bitmap = bitmap
}
