/*
 * Crops bitmaps for Glide to a rectangle given as fractions of the source width and height.
 * transform scales the stored edges to pixels and clamps them to the bitmap. updateDiskCacheKey,
 * equals and hashCode all derive from the same copied rect, so Glide treats transformations with
 * equal rects as the same.
 */
package com.cydelor.edit.aiphoto.components

import android.graphics.Bitmap
import android.graphics.RectF
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest
import kotlin.math.roundToInt

internal class RefCropRectTransformation(
    rect: RectF
) : BitmapTransformation() {
    // Defensive copy so later changes to the caller's rect do not affect this transformation
    private val rect = RectF(rect)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        val key =
            "RefCropRectTransformation-${rect.left}-${rect.top}-${rect.right}-${rect.bottom}"
        messageDigest.update(key.toByteArray(Charsets.UTF_8))
    }

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // Example: a rect left of 0.25 on a 400-pixel-wide bitmap gives left 100. Values outside
        // the bitmap are clamped to 0..width-1, so createBitmap gets a valid origin.
        val left = (rect.left * toTransform.width).roundToInt().coerceIn(0, toTransform.width - 1)
        val top = (rect.top * toTransform.height).roundToInt().coerceIn(0, toTransform.height - 1)
        val width = (rect.width() * toTransform.width).roundToInt().coerceAtLeast(1)
        val height = (rect.height() * toTransform.height).roundToInt().coerceAtLeast(1)
        // Width is trimmed when it would run past the right edge: left 300 plus width 200 on a
        // 400-pixel bitmap becomes 100.
        val safeWidth = if (left + width > toTransform.width) toTransform.width - left else width
        val safeHeight =
            if (top + height > toTransform.height) toTransform.height - top else height
        return Bitmap.createBitmap(
            toTransform,
            left,
            top,
            safeWidth.coerceAtLeast(1),
            safeHeight.coerceAtLeast(1)
        )
    }

    override fun equals(other: Any?): Boolean =
        other is RefCropRectTransformation && rect == other.rect

    override fun hashCode(): Int = rect.hashCode()
}
