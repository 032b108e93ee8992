/*
 * Each download gets its own IO scope, registered under the target path so cancel can find it;
 * bytes go to "<path>.part", which is renamed to the path only after the whole body is read.
 * Callbacks run on the main thread.
 */
package com.cydelor.base.manager

import download.FileWriteCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Downloads one file to a path on its own scope; the callback hears start, progress (percent),
 * finish (with the path) and failure on the main thread. Cancelling a download by its path stops
 * it and drops the partial file.
 */
object DownloadManager {
    private val client = OkHttpClient()
    private val running = ConcurrentHashMap<String, CoroutineScope>()

    @JvmStatic
    fun download(url: String, path: String, callback: FileWriteCallback?): CoroutineScope {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        // A second download to the same path replaces the first here; the finally block removes an
        // entry only while it still maps to its own scope.
        running[path] = scope
        scope.launch {
            val file = File(path)
            val part = File("$path.part")
            try {
                withContext(Dispatchers.Main) { callback?.onStart() }
                file.parentFile?.mkdirs()
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val body = response.body
                    // A non-2xx answer becomes an IOException whose text, such as
                    // "java.io.IOException: HTTP 404", reaches onFailure.
                    if (!response.isSuccessful || body == null) throw java.io.IOException("HTTP ${response.code}")
                    val total = body.contentLength()
                    var done = 0L
                    var lastPercent = -1
                    body.byteStream().use { input ->
                        part.outputStream().use { output ->
                            val buffer = ByteArray(64 * 1024)
                            // Checking isActive before each 64 KiB read lets cancel stop the copy
                            // between reads.
                            while (isActive) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                output.write(buffer, 0, n)
                                done += n
                                if (total > 0) {
                                    // Example: 250 of 1000 bytes gives 25; progress is posted only
                                    // when the whole percent changes, and not at all when the
                                    // length is unknown (contentLength -1).
                                    val percent = (done * 100 / total).toInt()
                                    if (percent != lastPercent) {
                                        lastPercent = percent
                                        withContext(Dispatchers.Main) { callback?.onProgress(url, percent) }
                                    }
                                }
                            }
                        }
                    }
                }
                // After a cancel the loop ends early, so the partial file is removed instead of
                // renamed.
                if (!isActive) {
                    part.delete()
                    return@launch
                }
                part.renameTo(file)
                withContext(Dispatchers.Main) { callback?.onFinish(path) }
            } catch (e: Exception) {
                part.delete()
                // A cancel that surfaces as an exception deletes the part file without reporting a
                // failure.
                if (isActive) withContext(Dispatchers.Main) { callback?.onFailure(e.toString()) }
            } finally {
                running.remove(path, scope)
            }
        }
        return scope
    }

    @JvmStatic
    fun cancel(path: String) {
        running.remove(path)?.cancel()
    }
}
