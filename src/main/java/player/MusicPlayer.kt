/*
 * Wraps one ExoPlayer and turns its Player.Listener callbacks into MusicPlayerListener calls.
 * Callers set auto-play, looping and volume, then call setDataSource, which starts preparing;
 * onPrepared fires when the state reaches READY. The wrapper listeners are kept in a list so
 * release can detach exactly those.
 */
package player

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import java.io.File

/** What a [MusicPlayer] reports: its source is ready to play, or playback failed. */
interface MusicPlayerListener {
    fun onPlayerError(error: ExoPlaybackException)

    fun onPrepared()
}

/**
 * Plays one music file or URL with ExoPlayer. [release] stops and drops the source and its
 * listeners, so the player can take a new source; [destroy] frees the player for good.
 */
class MusicPlayer(context: Context) {
    /**
     * Built on the application context, so the player keeps no reference to the context that was
     * passed in.
     */
    private val player: ExoPlayer = ExoPlayer.Builder(context.applicationContext).build()
    private val listeners = ArrayList<Player.Listener>()

    /**
     * Also true while buffering with play requested: playWhenReady true and state BUFFERING give
     * true even though player.isPlaying is false.
     */
    val isPlaying: Boolean
        get() = player.isPlaying || (player.playWhenReady && player.playbackState == Player.STATE_BUFFERING)

    fun setAutoPlay(autoPlay: Boolean) {
        player.playWhenReady = autoPlay
    }

    fun setLooping(looping: Boolean) {
        player.repeatMode = if (looping) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
    }

    fun setDataSource(path: String) {
        val uri = if (path.contains("://")) Uri.parse(path) else Uri.fromFile(File(path))
        player.setMediaItem(MediaItem.fromUri(uri))
        // Only loads the source; playback starts when it is ready, and only if auto-play was set.
        player.prepare()
    }

    fun setVolume(volume: Float) {
        player.volume = volume
    }

    fun addListener(listener: MusicPlayerListener) {
        val exoListener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // Fires on each move into READY, so the listener can be called again after a seek
                // or a rebuffer.
                if (playbackState == Player.STATE_READY) listener.onPrepared()
            }

            override fun onPlayerError(error: PlaybackException) {
                // Errors that are not ExoPlaybackException are dropped.
                if (error is ExoPlaybackException) listener.onPlayerError(error)
            }
        }
        listeners.add(exoListener)
        player.addListener(exoListener)
    }

    /**
     * ExoPlayer returns C.TIME_UNSET until the duration is known.
     */
    fun getDuration(): Long = player.duration

    fun seekTo(positionMs: Long) {
        player.seekTo(positionMs)
    }

    fun pause() {
        player.pause()
    }

    fun release() {
        player.stop()
        player.clearMediaItems()
        // Removes only the listeners added through addListener.
        listeners.forEach { player.removeListener(it) }
        listeners.clear()
    }

    fun destroy() {
        // Nothing here checks for later calls on the released player.
        player.release()
    }
}
