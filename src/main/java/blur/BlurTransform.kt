/*
 * Blurs a Glide-loaded bitmap. It draws the source, scaled down by the sampling factor, into a
 * pooled ARGB_8888 bitmap, then runs boxBlur three times over its pixels. Each boxBlur does a
 * horizontal pass into a scratch array and a vertical pass back. Each pass uses a running-sum mean
 * over 2r+1 samples, with edge pixels repeated. The cache key, equals and hashCode all depend on
 * radius and sampling, and the result is returned at the reduced size rather than outWidth by
 * outHeight.
 */
package blur

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * A Glide transformation that blurs the image: it is scaled down by [sampling], then box-blurred
 * three times with [radius] (which approximates a gaussian blur).
 */
class BlurTransform(private val radius: Int, private val sampling: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Integer division with a floor of 1: a 1080x720 source with sampling 4 gives 270x180.
        // sampling must be at least 1.
        val width = (toTransform.width / sampling).coerceAtLeast(1)
        val height = (toTransform.height / sampling).coerceAtLeast(1)
        val bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            // Scaling the canvas by 1/sampling fits the whole source into the smaller bitmap; the
            // filter flag smooths the downscale.
            scale(1f / sampling, 1f / sampling)
            drawBitmap(toTransform, 0f, 0f, Paint(Paint.FILTER_BITMAP_FLAG))
        }
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        repeat(3) { boxBlur(pixels, width, height, radius) }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The disk cache key must change with radius and sampling, or Glide could return a blur
        // made with other settings.
        messageDigest.update("blur.BlurTransform($radius,$sampling)".toByteArray())
    }

    override fun equals(other: Any?) = other is BlurTransform && other.radius == radius && other.sampling == sampling

    /**
     * Built from the same two fields equals compares, so equal transforms always hash alike.
     */
    override fun hashCode() = "blur.BlurTransform".hashCode() + radius * 1000 + sampling * 10

    companion object {
        /** Replaces each pixel by the mean of the (2r+1) x (2r+1) square around it, per channel. */
        fun boxBlur(pixels: IntArray, width: Int, height: Int, radius: Int) {
            // A radius below 1 leaves the pixels unchanged.
            if (radius < 1) return
            val tmp = IntArray(pixels.size)
            // First pass treats rows as lines (count = width, step 1, rows width apart) and writes
            // into tmp. The second treats columns as lines (count = height, step width, columns 1
            // apart) and writes back into pixels.
            pass(pixels, tmp, width, height, radius, 1, width)
            pass(tmp, pixels, height, width, radius, width, 1)
        }

        /** One blur along lines of [count] pixels [step] apart; lines start [lineStep] apart. */
        private fun pass(src: IntArray, dst: IntArray, count: Int, lines: Int, r: Int, step: Int, lineStep: Int) {
            for (line in 0 until lines) {
                val base = line * lineStep
                var a = 0; var red = 0; var g = 0; var b = 0
                // Seeds the sums for output 0 with the window -r..r, clamping indices at the
                // edges. With r=2, the sum at i=0 counts p0 three times plus p1 and p2.
                for (i in -r..r) {
                    val p = src[base + i.coerceIn(0, count - 1) * step]
                    // ushr keeps the alpha byte unsigned; the other channels are shifted and
                    // masked to one byte each.
                    a += p ushr 24; red += (p shr 16) and 0xFF; g += (p shr 8) and 0xFF; b += p and 0xFF
                }
                val n = 2 * r + 1
                for (i in 0 until count) {
                    // Writes the mean, then slides the window one step: it drops the clamped
                    // sample at i-r and adds the one at i+r+1. Each output therefore costs the
                    // same work whatever r is.
                    dst[base + i * step] = ((a / n) shl 24) or ((red / n) shl 16) or ((g / n) shl 8) or (b / n)
                    val out = src[base + (i - r).coerceIn(0, count - 1) * step]
                    val inn = src[base + (i + r + 1).coerceIn(0, count - 1) * step]
                    a += (inn ushr 24) - (out ushr 24)
                    red += ((inn shr 16) and 0xFF) - ((out shr 16) and 0xFF)
                    g += ((inn shr 8) and 0xFF) - ((out shr 8) and 0xFF)
                    b += (inn and 0xFF) - (out and 0xFF)
                }
            }
        }
    }
}
