// Stands in for the short-video Glide extension (shortvideo.*): decodes a video file into its cover.
package shortvideo

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import java.io.File

class FileShortVideoDecoder(private val loader: ShortVideoLoader) : ResourceDecoder<File, ShortVideoDrawable> {
    override fun handles(source: File, options: Options): Boolean = source.isFile && source.inputStream().use { ShortVideoLoader.isVideo(it) }

    override fun decode(source: File, width: Int, height: Int, options: Options): Resource<ShortVideoDrawable> =
        loader.load(source.absolutePath, width, height)
}
