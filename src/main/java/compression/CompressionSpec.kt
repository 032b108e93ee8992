package compression

import android.graphics.Bitmap

/**
 * What [com.cydelor.ai.compressor.Compressor] makes of an image: at most [width] x [height]
 * (aspect kept, never enlarged; 0 = no bound), written in [format] and, for lossy formats, with the
 * quality lowered step by step until the file is within [maxBytes] (0 = no cap).
 */
class CompressionSpec {
    var width: Int = 0
        private set
    var height: Int = 0
        private set
    var format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG
        private set
    var quality: Int = 90
        private set
    var maxBytes: Long = 0L
        private set

    fun resize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    fun format(format: Bitmap.CompressFormat) {
        this.format = format
    }

    fun quality(quality: Int) {
        this.quality = quality.coerceIn(1, 100)
    }

    fun limitSize(maxBytes: Long) {
        this.maxBytes = maxBytes
    }
}
