/*
 * Drives one ExoPlayer through a single listener added at construction. That listener passes video
 * sizes to the current VideoPlayerListener, sets the prepared flag on READY and logs errors.
 * setDataSource clears the flag, so isPrepared only turns true once the new source is ready.
 * release drops the listener before it frees the player.
 */
package player

import android.content.Context
import android.net.Uri
import android.view.SurfaceHolder
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.video.VideoSize
import com.cydelor.common.utils.LogUtil
import java.io.File

/** What a [VideoPlayer] reports. */
interface VideoPlayerListener {
    /**
     * Has an empty default body, so an implementation need not override it.
     */
    fun onVideoSizeChanged(width: Int, height: Int, unappliedRotation: Int, pixelRatio: Float) {}
}

/**
 * Plays one video file on a surface with ExoPlayer: [setDataSource] prepares it (and starts it when
 * auto-play is on), [setDisplay] attaches the surface; the video size reaches the listener.
 */
class VideoPlayer(context: Context) {
    private val player: ExoPlayer = ExoPlayer.Builder(context).build()
    /**
     * While this is null, size events are dropped.
     */
    private var listener: VideoPlayerListener? = null
    /**
     * Set on READY and cleared only by setDataSource; it stays true after playback ends or fails.
     */
    private var prepared = false

    init {
        player.addListener(object : Player.Listener {
            override fun onVideoSizeChanged(videoSize: VideoSize) {
                // A 1920x1080 video with no rotation and square pixels arrives as (1920, 1080, 0,
                // 1.0f).
                listener?.onVideoSizeChanged(
                    videoSize.width, videoSize.height,
                    videoSize.unappliedRotationDegrees, videoSize.pixelWidthHeightRatio
                )
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_READY) prepared = true
            }

            override fun onPlayerError(error: PlaybackException) {
                // Only logged: no listener is called and prepared is left unchanged.
                LogUtil.log(TAG, "can't play: ${error.errorCodeName}")
            }
        })
    }

    fun setListener(listener: VideoPlayerListener?) {
        this.listener = listener
    }

    fun setAutoPlay(autoPlay: Boolean) {
        player.playWhenReady = autoPlay
    }

    fun setLooping(looping: Boolean) {
        player.repeatMode = if (looping) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
    }

    /** Prepares [path] (a local file or a URL). */
    fun setDataSource(path: String) {
        val uri = if (path.contains("://")) Uri.parse(path) else Uri.fromFile(File(path))
        // Cleared before the new item is set, so isPrepared never reports the old source.
        prepared = false
        player.setMediaItem(MediaItem.fromUri(uri))
        player.prepare()
    }

    fun setDisplay(holder: SurfaceHolder?) {
        // Passing null detaches the surface.
        player.setVideoSurfaceHolder(holder)
    }

    fun isPrepared(): Boolean = prepared
    fun isPlaying(): Boolean = player.isPlaying
    /**
     * Returns one of ExoPlayer's Player.STATE_* values.
     */
    fun playbackState(): Int = player.playbackState
    fun currentPosition(): Long = player.currentPosition

    fun play() {
        player.play()
    }

    fun pause() {
        player.pause()
    }

    /** From the start again. */
    fun replay() {
        // Seeking first lets a video that ended start over instead of staying at its end.
        player.seekTo(0)
        player.play()
    }

    fun seekTo(position: Long) {
        player.seekTo(position)
    }

    fun release() {
        // Cleared first, so no size callback reaches the caller while the player is being freed.
        listener = null
        player.release()
    }

    private companion object {
        const val TAG = "VideoPlayer"
    }
}
