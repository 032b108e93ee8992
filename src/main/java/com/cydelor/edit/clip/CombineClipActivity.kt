/*
 * Lets the user choose where the music starts. It reads the length and any earlier start from the
 * intent and plays the music on a looping player. The slider updates start and the label on every
 * move, but the player only seeks when the finger lifts. OK returns start in ms. onPause pauses
 * the player and onDestroy releases it.
 */
package com.cydelor.edit.clip

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.cydelor.base.BaseEditActivity
import com.cydelor.edit.R
import listener.AudioPickListener
import player.MusicPlayer
import java.util.Locale

/**
 * Picks where the template's music starts ("music_path", "music_duration" in ms): the slider
 * moves the start, the music plays from there, OK returns it as "clip_start" (ms).
 */
class CombineClipActivity : BaseEditActivity(), AudioPickListener {
    /**
     * Null when no "music_path" was passed; every use is null-safe.
     */
    private var player: MusicPlayer? = null
    /**
     * Becomes a whole multiple of 1000 once the slider moves; the value from the intent may not
     * be.
     */
    private var start = 0L

    override fun getRoute(): String = "/edit/combineclip"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_combine_clip)
        // 0 when absent, which gives the slider a max of 0.
        val duration = intent.getLongExtra("music_duration", 0L)
        start = intent.getLongExtra("clip_start", 0L)
        val text = findViewById<TextView>(R.id.clip_start_text)
        text.text = format(start)
        player = intent.getStringExtra("music_path")?.let { path ->
            MusicPlayer(this).apply {
                setLooping(true)
                setDataSource(path)
                setAutoPlay(true)
            }
        }
        findViewById<SeekBar>(R.id.clip_seek).apply {
            // The slider counts whole seconds: 95,500 ms gives max 95, so the last 500 ms cannot
            // be picked.
            max = (duration / 1000).toInt()
            progress = (start / 1000).toInt()
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Seconds back to ms, e.g. progress 83 gives 83000, shown as "1:23".
                    start = progress * 1000L
                    text.text = format(start)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                // Seeking only on release avoids a seek for every step of a drag.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    player?.seekTo(start)
                }
            })
        }
        findViewById<View>(R.id.tool_cancel).setOnClickListener { finish() }
        findViewById<View>(R.id.tool_ok).setOnClickListener {
            setResult(RESULT_OK, Intent().putExtra("clip_start", start))
            finish()
        }
    }

    /**
     * Minutes are not wrapped at 60: 3,725,000 ms gives "62:05".
     */
    private fun format(ms: Long): String = String.format(Locale.US, "%d:%02d", ms / 60000, ms / 1000 % 60)

    override fun onPause() {
        super.onPause()
        // Stops the sound while the screen is hidden.
        player?.pause()
    }

    override fun onDestroy() {
        // Released before super, and nulled so later callbacks reach no player.
        player?.destroy()
        player = null
        super.onDestroy()
    }
}
