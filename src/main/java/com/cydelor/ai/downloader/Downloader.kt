/*
 * Downloads a file with an HTTP GET into a sibling ".tmp" file and then moves it onto the
 * requested path, so a partial transfer never sits under the final name. download runs
 * downloadSync on a thread pool shared by every instance and relays start, progress, finish and
 * failure to the listener by posting them to the main looper, in that order. downloadSync reports
 * whole-percent progress only when the percentage changes, and it always ends with 100.
 */
package com.cydelor.ai.downloader

import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Fetches a result file with a plain GET and writes it to the given path (through a ".tmp" file,
 * renamed when complete). [download] runs on a background thread and reports on the main thread;
 * [downloadSync] blocks and returns the saved path.
 */
class Downloader(connectTimeout: Long, readTimeout: Long) {
    constructor(connectTimeout: Int, readTimeout: Int) : this(connectTimeout.toLong(), readTimeout.toLong())

    /**
     * Only connect and read time-outs are set, both in milliseconds, so the Int constructor takes
     * 30000 for 30 s.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
        .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
        .build()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun download(url: String, savePath: String, listener: DownloadListener?) {
        EXECUTOR.execute {
            post { listener?.onStart() }
            try {
                val path = downloadSync(url, savePath) { p -> post { listener?.onProgress(p) } }
                post { listener?.onFinish(path) }
            } catch (e: DownloadException) {
                post { listener?.onDownloadFailure(e.code, e.message) }
            } catch (e: Exception) {
                post { listener?.onDownloadFailure(ERROR_IO, e.message) }
            }
        }
    }

    /** Downloads [url] to [savePath]; throws [DownloadException] on an HTTP error status. */
    @Throws(Exception::class)
    fun downloadSync(url: String, savePath: String, onProgress: ((Int) -> Unit)? = null): String {
        val target = File(savePath)
        target.parentFile?.mkdirs()
        val tmp = File(savePath + ".tmp")
        client.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
            if (!response.isSuccessful) throw DownloadException(response.code, "HTTP ${response.code}")
            val body = response.body ?: throw DownloadException(ERROR_EMPTY, "empty body")
            // contentLength is -1 when the server sends no length. In that case no in-progress
            // percentages are emitted, only the final 100.
            val total = body.contentLength()
            var done = 0L
            var last = -1
            body.byteStream().use { input ->
                FileOutputStream(tmp).use { out ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        out.write(buffer, 0, read)
                        done += read
                        if (total > 0) {
                            // For example, 8192 of 200000 bytes gives 819200 / 200000 = 4. The
                            // Long product keeps large files from overflowing before the division.
                            val p = (done * 100 / total).toInt()
                            if (p != last) { last = p; onProgress?.invoke(p) }
                        }
                    }
                }
            }
        }
        // An existing target is removed first. If the rename still fails, for example across file
        // systems, the bytes are copied and the temp file is deleted.
        if (target.exists()) target.delete()
        if (!tmp.renameTo(target)) {
            tmp.copyTo(target, overwrite = true)
            tmp.delete()
        }
        onProgress?.invoke(100)
        return target.absolutePath
    }

    private fun post(block: () -> Unit) {
        mainHandler.post(block)
    }

    class DownloadException(val code: Int, message: String) : Exception(message)

    companion object {
        const val ERROR_IO = -1
        const val ERROR_EMPTY = -2
        private val EXECUTOR = Executors.newCachedThreadPool()
    }
}
