/*
 * Supplies a compression configuration whose width, height and byte limit come from a
 * CompressConfig, with the output fixed to JPEG.
 */
package com.cydelor.ai.image2video

import android.graphics.Bitmap
import com.cydelor.ai.base.CompressConfig
import compression.CompressionSpec

internal class StartCompressOptions(
    private val source: CompressConfig
) : (CompressionSpec) -> Unit {
    override fun invoke(compress: CompressionSpec) {
        compress.resize(this.source.compressWidth, this.source.compressHeight)
        compress.format(Bitmap.CompressFormat.JPEG)
        compress.limitSize(this.source.compressSize)
    }
}
