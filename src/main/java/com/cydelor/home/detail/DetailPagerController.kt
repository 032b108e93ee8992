/*
 * Keeps one lazily built ExoPlayer that follows the pager through playPosition and records in
 * preparedPosition the page it was last set up for. Page selection and resume() both end in
 * play(), which sizes the layout, reports load state to the host, and either hides the player for
 * a cover-only page or loads the preview URI. bind() must come first, since play() does nothing
 * without a host; release() undoes it and frees the player.
 */
package com.cydelor.home.detail

import android.app.Application
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.cydelor.base.bean.TemplateItem
import com.cydelor.common.utils.LogUtil
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player

/**
 * Plays the preview video of the detail pager's current template in the screen's one player view,
 * looping; pages without a video show their cover and count as loaded at once. Follows the pager:
 * a new page stops the old video and starts the new one.
 */
class DetailPagerController(private val application: Application) {

    private var host: DetailPageHost? = null
    private var data: List<TemplateItem> = emptyList()
    private var currentPosition = 0
    /**
     * -1 means no page is chosen or prepared; resume() compares these two values to decide between
     * continuing and preparing again.
     */
    private var playPosition = -1
    private var preparedPosition = -1
    private var replay = false
    private var player: ExoPlayer? = null

    private val pageCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // Skipped only when the page is both current and already the play target; going from
            // page 0 to 3 sets both values to 3 and prepares page 3.
            if (position == currentPosition && position == playPosition) return
            setCurrentPosition(position)
            setPlayPosition(position)
            play()
        }
    }

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            val host = host ?: return
            when (playbackState) {
                // Load states are reported for preparedPosition, the page the media was set up
                // for, not for the page now selected.
                Player.STATE_READY -> host.onLoadStateChanged(true, preparedPosition)
                Player.STATE_BUFFERING -> host.onLoadStateChanged(false, preparedPosition)
                Player.STATE_IDLE -> host.onPlayerIdle()
                else -> {}
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            LogUtil.log("DetailPagerController", "preview failed: ${error.message}")
            host?.hideLoading()
        }
    }

    fun bind(host: DetailPageHost) {
        // Unregisters from the previous host's pager first, so a rebind does not leave the old
        // pager still calling in.
        this.host?.getViewPager()?.unregisterOnPageChangeCallback(pageCallback)
        this.host = host
        host.getViewPager().registerOnPageChangeCallback(pageCallback)
    }

    fun setData(list: List<TemplateItem>?) {
        data = list ?: emptyList()
    }

    fun setCurrentPosition(position: Int) {
        currentPosition = position
    }

    fun setPlayPosition(position: Int) {
        playPosition = position
    }

    /** Whether the next resume starts the current video from its beginning. */
    fun setReplay(replay: Boolean) {
        this.replay = replay
    }

    fun resume() {
        // After stop(), refresh() or release(), preparedPosition is -1, so resume prepares the
        // video again instead of only continuing it.
        if (preparedPosition != playPosition || player == null) {
            play()
            return
        }
        if (replay) player?.seekTo(0)
        replay = false
        player?.play()
    }

    fun pause() {
        player?.pause()
    }

    fun stop() {
        player?.stop()
        preparedPosition = -1
    }

    /** Prepares the current video again (after the list was rebuilt). */
    fun refresh() {
        preparedPosition = -1
    }

    fun release() {
        host?.getViewPager()?.unregisterOnPageChangeCallback(pageCallback)
        // The view is detached before the release, so it does not keep a released player; a later
        // play() builds a new one.
        host?.getPlayerView()?.player = null
        player?.removeListener(playerListener)
        player?.release()
        player = null
        preparedPosition = -1
    }

    private fun play() {
        val host = host ?: return
        val item = data.getOrNull(playPosition) ?: return
        host.updateVideoLayout(item)
        // Recorded before the branch, so a cover-only page also counts as prepared.
        preparedPosition = playPosition
        replay = false
        if (item.videoPreviewUrl.isNullOrEmpty()) {
            player?.stop()
            host.getPlayerView().visibility = View.INVISIBLE
            host.onLoadStateChanged(true, playPosition)
            return
        }
        host.getPlayerView().visibility = View.VISIBLE
        // Built once and reused for every page; REPEAT_MODE_ALL loops the single preview, and the
        // listener is added only here.
        val player = player ?: ExoPlayer.Builder(application).build().also {
            it.repeatMode = Player.REPEAT_MODE_ALL
            it.addListener(playerListener)
            player = it
        }
        host.getPlayerView().player = player
        host.onLoadStateChanged(false, playPosition)
        player.setMediaItem(MediaItem.fromUri(DetailVerticalAct.getVideoPath(item, true)))
        player.prepare()
        player.play()
    }
}
