/*
 * Wraps a bitmap in a drawable that can outlive it: after the bitmap is recycled, drawing it does
 * nothing.
 */
package com.cydelor.base.engine

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable

class RecycleSafeBitmapDrawable(bitmap: Bitmap) : BitmapDrawable(bitmap) {
    override fun draw(canvas: Canvas) {
        // 位图已回收时跳过绘制
        if (bitmap.isRecycled) return
        super.draw(canvas)
    }
}
