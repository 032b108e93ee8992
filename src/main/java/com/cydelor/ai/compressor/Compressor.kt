package com.cydelor.ai.compressor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.cydelor.ai.base.CompressConfig
import compression.CompressionSpec
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Shrinks an image before upload: decodes it scaled down to the spec's bounds (sampling first,
 * then an exact scale), encodes it in the spec's format and, when a byte cap is set, lowers the
 * JPEG/WebP quality in steps of 10 (not below 10) until it fits. The result is written to
 * cacheDir/compressor/ and that file is returned; an image that cannot be decoded is returned as
 * it is.
 */
object Compressor {
    private const val MIN_QUALITY = 10
    private const val QUALITY_STEP = 10

    @JvmStatic
    fun compress(context: Context, imageFile: File, spec: CompressionSpec.() -> Unit = {}): File {
        val compression = CompressionSpec().apply(spec)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(imageFile.absolutePath, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return imageFile

        val maxW = if (compression.width > 0) compression.width else bounds.outWidth
        val maxH = if (compression.height > 0) compression.height else bounds.outHeight
        val scale = minOf(1f, maxW.toFloat() / bounds.outWidth, maxH.toFloat() / bounds.outHeight)
        var sample = 1
        while (bounds.outWidth / (sample * 2) >= bounds.outWidth * scale &&
            bounds.outHeight / (sample * 2) >= bounds.outHeight * scale
        ) {
            sample *= 2
        }
        val decoded = BitmapFactory.decodeFile(
            imageFile.absolutePath,
            BitmapFactory.Options().apply { inSampleSize = sample }
        ) ?: return imageFile
        val targetW = maxOf(1, Math.round(bounds.outWidth * scale))
        val targetH = maxOf(1, Math.round(bounds.outHeight * scale))
        val bitmap = if (decoded.width > targetW || decoded.height > targetH) {
            Bitmap.createScaledBitmap(decoded, targetW, targetH, true).also { if (it !== decoded) decoded.recycle() }
        } else {
            decoded
        }

        var quality = compression.quality
        var bytes = encode(bitmap, compression.format, quality)
        val lossy = compression.format != Bitmap.CompressFormat.PNG
        while (lossy && compression.maxBytes > 0 && bytes.size > compression.maxBytes && quality > MIN_QUALITY) {
            quality = maxOf(MIN_QUALITY, quality - QUALITY_STEP)
            bytes = encode(bitmap, compression.format, quality)
        }
        bitmap.recycle()

        val dir = File(context.cacheDir, "compressor").apply { mkdirs() }
        val ext = if (compression.format == Bitmap.CompressFormat.PNG) "png" else if (lossy && compression.format != Bitmap.CompressFormat.JPEG) "webp" else "jpg"
        val out = File(dir, imageFile.nameWithoutExtension + "_" + System.nanoTime() + "." + ext)
        FileOutputStream(out).use { it.write(bytes) }
        return out
    }

    /** Compresses with a [CompressConfig]: longer side at most maxSide, JPEG at its quality. */
    @JvmStatic
    fun compress(context: Context, imageFile: File, config: CompressConfig): File =
        compress(context, imageFile) {
            resize(config.compressWidth, config.compressHeight)
            format(Bitmap.CompressFormat.JPEG)
            quality(config.quality)
            limitSize(config.compressSize)
        }

    private fun encode(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int): ByteArray {
        val stream = ByteArrayOutputStream()
        bitmap.compress(format, quality, stream)
        return stream.toByteArray()
    }
}
