package com.cydelor.home.main.recommend

import android.view.TextureView
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.common.utils.LogUtil
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player

/**
 * A banner page that plays its template's preview video, muted and looping, on its texture view
 * over its cover image: the cover hides once the first frame is drawn and shows again when the
 * video stops. The player is made on the first play and freed on release.
 */
abstract class BaseBannerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun getTag(): String

    abstract fun getTextureView(): TextureView

    abstract fun getCoverView(): ImageView

    private var player: ExoPlayer? = null
    private var playingUrl: String? = null

    fun isPlaying(): Boolean = player?.isPlaying == true

    fun play(url: String?) {
        if (url.isNullOrBlank()) return
        LogUtil.log(getTag(), "play $url")
        val exo = player ?: ExoPlayer.Builder(itemView.context).build().also { created ->
            player = created
            created.volume = 0f
            created.repeatMode = Player.REPEAT_MODE_ALL
            created.setVideoTextureView(getTextureView())
            created.addListener(object : Player.Listener {
                override fun onRenderedFirstFrame() {
                    getCoverView().visibility = View.INVISIBLE
                }

                override fun onPlayerError(error: PlaybackException) {
                    LogUtil.log(getTag(), "play error: ${error.message}")
                    playingUrl = null
                    getCoverView().visibility = View.VISIBLE
                }
            })
        }
        if (url != playingUrl) {
            playingUrl = url
            exo.setMediaItem(MediaItem.fromUri(url))
            exo.prepare()
        } else if (exo.playbackState == Player.STATE_READY) {
            getCoverView().visibility = View.INVISIBLE
        }
        exo.playWhenReady = true
    }

    fun stop() {
        player?.pause()
        getCoverView().visibility = View.VISIBLE
    }

    fun release() {
        player?.release()
        player = null
        playingUrl = null
        getCoverView().visibility = View.VISIBLE
    }
}
