// Stands in for the short-video Glide extension's loader (shortvideo.*): reads a video's frame
// with MediaMetadataRetriever.
package shortvideo

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.Resource
import java.io.DataInputStream
import java.io.InputStream

class ShortVideoLoader(private val context: Context, private val glide: Glide) {

    /** The cover of the video at [path]: its first frame, scaled down to fit [width]x[height]. */
    fun load(path: String, width: Int, height: Int): Resource<ShortVideoDrawable> =
        ShortVideoResource(ShortVideoDrawable(frameAt(path, 0L, width, height)))

    companion object {
        /** True when [input] starts as an MP4 / 3GP file does: "ftyp" at byte offset 4. */
        @JvmStatic
        fun isVideo(input: InputStream): Boolean {
            val head = ByteArray(8)
            return runCatching { DataInputStream(input).readFully(head) }.isSuccess && String(head, 4, 4, Charsets.US_ASCII) == "ftyp"
        }

        /** The frame at [timeUs] of the video at [path], or null when it can't be read. */
        @JvmStatic
        fun frameAt(path: String, timeUs: Long, width: Int = 0, height: Int = 0): Bitmap? {
            val retriever = MediaMetadataRetriever()
            return try {
                retriever.setDataSource(path)
                val frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    ?: return null
                if (width > 0 && height > 0 && (frame.width > width || frame.height > height)) {
                    val scale = minOf(width.toFloat() / frame.width, height.toFloat() / frame.height)
                    Bitmap.createScaledBitmap(
                        frame, (frame.width * scale).toInt().coerceAtLeast(1),
                        (frame.height * scale).toInt().coerceAtLeast(1), true
                    )
                } else frame
            } catch (e: Exception) {
                null
            } finally {
                try { retriever.release() } catch (e: Exception) { }
            }
        }
    }
}

/** Glide's handle on a decoded cover. */
class ShortVideoResource(private val drawable: ShortVideoDrawable) : Resource<ShortVideoDrawable> {
    override fun getResourceClass(): Class<ShortVideoDrawable> = ShortVideoDrawable::class.java
    override fun get(): ShortVideoDrawable = drawable
    override fun getSize(): Int = drawable.frame?.allocationByteCount ?: 1
    override fun recycle() {
        drawable.stop()
    }
}
