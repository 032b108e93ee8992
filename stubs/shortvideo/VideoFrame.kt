// Stands in for the short-video Glide extension (shortvideo.*): one frame of a video as a Glide
// model, decoded to a Bitmap.
package shortvideo

import android.graphics.Bitmap
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder

/** The frame at [timeUs] of the video at [path]. */
data class VideoFrame(val path: String, val timeUs: Long = 0L)

/** A frame read out of its video. */
class VideoFrameResource(val frame: VideoFrame, val bitmap: Bitmap?)

class VideoFrameBitmapDecoder : ResourceDecoder<VideoFrame, Bitmap> {
    override fun handles(source: VideoFrame, options: Options): Boolean = true

    override fun decode(source: VideoFrame, width: Int, height: Int, options: Options): Resource<Bitmap>? =
        BitmapResource.obtain(ShortVideoLoader.frameAt(source.path, source.timeUs, width, height), BitmapPoolAdapter())
}

class VideoFrameTranscoder : ResourceTranscoder<VideoFrame, VideoFrameResource> {
    override fun transcode(toTranscode: Resource<VideoFrame>, options: Options): Resource<VideoFrameResource> {
        val frame = toTranscode.get()
        return SimpleResource(VideoFrameResource(frame, ShortVideoLoader.frameAt(frame.path, frame.timeUs)))
    }
}
