/*
 * onCreate reads the path, hands it to the player layout, and gives its duration to the time bar.
 * Releasing the bar seeks the player. OK packs the path, a copy of the overlay's fraction rect,
 * and the bar's range into a RESULT_OK intent. Pause and destroy stop and release the player.
 */
package com.cydelor.edit.videocrop

import android.content.Intent
import android.graphics.RectF
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.view.View
import app.edit.binding.VideoCropBinding
import com.cydelor.base.BaseEditActivity
import com.cydelor.edit.R

/**
 * Crops a video ("video_path"): plays it under a crop rect and a time range bar. OK returns the
 * rect as fractions of the frame ("key_normalized_crop_rect") and the range in ms ("clip_start",
 * "clip_end"); back or cancel returns nothing.
 */
class VideoCropActivity : BaseEditActivity() {
    private lateinit var binding: VideoCropBinding

    override fun getRoute(): String = "/edit/videocrop"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = VideoCropBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val path = intent.getStringExtra("video_path")
        // Without a path, the activity closes at once and sets no result.
        if (path == null) {
            finish()
            return
        }
        binding.videoCropLayout.setVideoPath(path)
        // An unreadable duration arrives here as 0. The bar then draws no range and ignores
        // touches, so OK returns 0 for both ends.
        binding.timeLineLayout.setDuration(readDuration(path))
        // Only the start is used: when the user lets go of the bar, the video jumps to the new
        // start.
        binding.timeLineLayout.onRangeChanged = { start, _ -> binding.videoCropLayout.seekTo(start) }
        findViewById<View>(R.id.tool_cancel).setOnClickListener { finish() }
        findViewById<View>(R.id.tool_ok).setOnClickListener {
            val data = Intent()
                .putExtra("video_path", path)
                .putExtra("key_normalized_crop_rect", RectF(binding.cropOverlay.cropRect))
                .putExtra("clip_start", binding.timeLineLayout.startMs)
                .putExtra("clip_end", binding.timeLineLayout.endMs)
            setResult(RESULT_OK, data)
            finish()
        }
    }

    private fun readDuration(path: String): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            // A missing or non-numeric duration gives 0, as does a RuntimeException from the
            // retriever; the finally block releases the retriever in every case.
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: RuntimeException) {
            0L
        } finally {
            retriever.release()
        }
    }

    override fun onPause() {
        super.onPause()
        if (::binding.isInitialized) binding.videoCropLayout.pause()
    }

    override fun onDestroy() {
        if (::binding.isInitialized) binding.videoCropLayout.release()
        super.onDestroy()
    }
}
