package player

import android.content.Context
import android.net.Uri
import android.widget.VideoView
import com.cydelor.common.utils.LogUtil

/**
 * Plays a guide page's looping video in a [VideoView]. [play] starts (or restarts) the video at
 * the given volume and calls its callback once playback has started, so the page can hide the
 * cover image; a video that fails to play is logged and the cover stays. [stop] and [release]
 * stop playback and may be called any number of times.
 */
class GuideVideoPlayer(private val context: Context) {
    private var videoView: VideoView? = null

    fun play(view: VideoView, uri: String, volume: Float, onStarted: () -> Unit) {
        stop()
        videoView = view
        view.setOnPreparedListener { mediaPlayer ->
            mediaPlayer.isLooping = true
            mediaPlayer.setVolume(volume, volume)
            view.start()
            onStarted()
        }
        view.setOnErrorListener { _, what, extra ->
            LogUtil.warn(TAG, "guide video $uri can't play ($what, $extra) in ${context.packageName}")
            true
        }
        view.setVideoURI(Uri.parse(uri))
    }

    fun stop() {
        videoView?.stopPlayback()
    }

    fun release() {
        stop()
        videoView?.setOnPreparedListener(null)
        videoView?.setOnErrorListener(null)
        videoView = null
    }

    private companion object {
        const val TAG = "GuideVideoPlayer"
    }
}
