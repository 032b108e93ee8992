/*
 * Wraps a VideoView, centred at its natural size, and forwards seek, pause and stop to it.
 */
package com.cydelor.edit.videocrop

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.VideoView

/** Holds the video being cropped: plays it looped and seeks to where the time range starts. */
class VideoCropLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private val videoView = VideoView(context)

    init {
        addView(videoView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setVideoPath(path: String) {
        // The listener is set before the path, so looping playback starts as soon as the file is
        // prepared.
        videoView.setOnPreparedListener { player ->
            player.isLooping = true
            videoView.start()
        }
        videoView.setVideoPath(path)
    }

    /**
     * The Long time in ms is narrowed to Int, which is the type VideoView's seekTo takes.
     */
    fun seekTo(ms: Long) = videoView.seekTo(ms.toInt())

    fun pause() = videoView.pause()

    fun release() = videoView.stopPlayback()
}
