// Stands in for the short-video Glide extension (shortvideostream.*): decodes a downloaded video
// stream into its cover, read from a temporary copy.
package shortvideostream

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import shortvideo.ShortVideoDrawable
import shortvideo.ShortVideoLoader
import shortvideo.ShortVideoResource
import java.io.File
import java.io.InputStream

class StreamShortVideoDecoder : ResourceDecoder<InputStream, ShortVideoDrawable> {
    override fun handles(source: InputStream, options: Options): Boolean = ShortVideoLoader.isVideo(source)

    override fun decode(source: InputStream, width: Int, height: Int, options: Options): Resource<ShortVideoDrawable> {
        val temp = File.createTempFile("short_video", ".mp4")
        try {
            temp.outputStream().use { source.copyTo(it) }
            return ShortVideoResource(ShortVideoDrawable(ShortVideoLoader.frameAt(temp.absolutePath, 0L, width, height)))
        } finally {
            temp.delete()
        }
    }
}
