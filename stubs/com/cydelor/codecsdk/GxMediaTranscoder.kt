// Stands in for the codec SDK's transcoder (com.cydelor.codecsdk), which is not rebuilt: it
// copies the source file to the destination and reports start, progress and finish (or cancel,
// or an error) to its listener on the main thread.
package com.cydelor.codecsdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.File

class GxMediaTranscoder(private val context: Context, private val config: Config) {

    class Config(var srcPath: String = "", var dstPath: String = "")

    interface OnTranscodeListener {
        fun onTranscodeStart(host: GxMediaTranscoder)
        fun onTranscodeProgress(host: GxMediaTranscoder, progress: Float)
        fun onTranscodeFinish(host: GxMediaTranscoder)
        fun onTranscodeCancel(host: GxMediaTranscoder)
        fun onTranscodeError(transcoder: GxMediaTranscoder, errorCode: Int, msg: String)
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private var listener: OnTranscodeListener? = null
    private var worker: Thread? = null
    private val lock = Object()

    @Volatile private var cancelled = false
    @Volatile private var paused = false

    fun setListener(listener: OnTranscodeListener?) {
        this.listener = listener
    }

    fun start() {
        if (worker != null) return
        cancelled = false
        worker = Thread({ copy() }, "GxMediaTranscoder").apply { start() }
    }

    private fun copy() {
        notify { it.onTranscodeStart(this) }
        try {
            val src = File(config.srcPath)
            val total = src.length().coerceAtLeast(1L)
            var done = 0L
            src.inputStream().use { input ->
                File(config.dstPath).outputStream().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        synchronized(lock) { while (paused && !cancelled) lock.wait() }
                        if (cancelled) {
                            notify { it.onTranscodeCancel(this) }
                            return
                        }
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        done += n
                        val progress = done * 100f / total
                        notify { it.onTranscodeProgress(this, progress) }
                    }
                }
            }
            notify { it.onTranscodeFinish(this) }
        } catch (e: Exception) {
            Log.w("GxMediaTranscoder", "copy failed", e)
            notify { it.onTranscodeError(this, -2, e.message ?: "transcode failed") }
        }
    }

    private fun notify(event: (OnTranscodeListener) -> Unit) {
        mainHandler.post { listener?.let(event) }
    }

    fun pause() {
        paused = true
    }

    fun resume() {
        synchronized(lock) {
            paused = false
            lock.notifyAll()
        }
    }

    fun stop() {
        synchronized(lock) {
            cancelled = true
            lock.notifyAll()
        }
    }

    fun destroy() {
        stop()
        listener = null
    }
}
