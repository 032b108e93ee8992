package com.cydelor.ai.base

/**
 * How an input image is shrunk before upload: scaled down (never up, aspect kept) to fit
 * [compressWidth] x [compressHeight], written as JPEG at [quality] (0..100), with the quality
 * lowered until the file is within [compressSize] bytes.
 */
data class CompressConfig(
    var compressWidth: Int = DEFAULT_SIDE,
    var compressHeight: Int = DEFAULT_SIDE,
    var quality: Int = DEFAULT_QUALITY,
    var compressSize: Long = DEFAULT_SIZE
) {
    companion object {
        const val DEFAULT_SIDE = 1024
        const val DEFAULT_QUALITY = 90
        const val DEFAULT_SIZE = 2L * 1024 * 1024
    }
}
