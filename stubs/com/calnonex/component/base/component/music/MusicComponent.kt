// Stand-in for the template engine's music component (com.calnonex.component, not rebuilt): lists the
// device's music from MediaStore and previews a file with MediaPlayer.
package com.calnonex.component.base.component.music

import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log

/**
 * Lists device audio from MediaStore on a new thread, newest first, posting each row's progress
 * and then the list to the current callback on the main thread; a failed query still reports the
 * rows read so far. Playing releases any earlier player first and loops the new file; resume does
 * nothing.
 */
class MusicComponent : IMusicComponent {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var callback: IMusicLoadCallback? = null
    private val player = AudioPlayer()

    override fun getAudioPlayer(): IAudioPlayer = player

    override fun setMusicLoadCallback(callback: IMusicLoadCallback?) {
        this.callback = callback
    }

    override fun queryMusicList(activity: Activity) {
        val resolver = activity.applicationContext.contentResolver
        Thread {
            val result = ArrayList<IAudioInfo>()
            val projection = arrayOf(
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION
            )
            try {
                resolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    MediaStore.Audio.Media.DATE_ADDED + " DESC"
                )?.use { cursor ->
                    val total = cursor.count.coerceAtLeast(1)
                    while (cursor.moveToNext()) {
                        result.add(AudioInfo(cursor.getString(0), cursor.getString(1), cursor.getLong(2)))
                        val progress = cursor.position.toFloat() / total
                        mainHandler.post { callback?.onLoadProgressChange(progress) }
                    }
                }
            } catch (e: Exception) {
                Log.e("MusicComponent", "queryMusicList failed", e)
            }
            mainHandler.post { callback?.onLoadFinish(result) }
        }.start()
    }

    private class AudioInfo(
        override var name: String?,
        override var path: String?,
        override var duration: Long
    ) : IAudioInfo

    private class AudioPlayer : IAudioPlayer {
        private var mediaPlayer: MediaPlayer? = null

        override fun play(context: Context, path: String?) {
            onDestroy()
            if (path.isNullOrEmpty()) return
            mediaPlayer = MediaPlayer().apply {
                try {
                    setDataSource(path)
                    isLooping = true
                    setOnPreparedListener { it.start() }
                    prepareAsync()
                } catch (e: Exception) {
                    Log.e("MusicComponent", "play $path failed", e)
                }
            }
        }

        override fun onPause() {
            mediaPlayer?.takeIf { it.isPlaying }?.pause()
        }

        override fun onResume() {}

        override fun onDestroy() {
            mediaPlayer?.release()
            mediaPlayer = null
        }

        override fun isPlaying(): Boolean = mediaPlayer?.isPlaying == true
    }
}
