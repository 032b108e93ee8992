/*
 * Supplies a compression configuration that resizes to a fixed width and height, outputs JPEG and
 * caps the result at a byte limit.
 */
package com.cydelor.ai.image2video

import android.graphics.Bitmap
import compression.CompressionSpec

internal class GoogleVeoCompressOptions(
    private val width: Int,
    private val height: Int,
    private val maxBytes: Long
) : (CompressionSpec) -> Unit {
    override fun invoke(compress: CompressionSpec) {
        compress.resize(this.width, this.height)
        compress.format(Bitmap.CompressFormat.JPEG)
        compress.limitSize(this.maxBytes)
    }
}
