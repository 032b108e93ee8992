/*
 * Reports upload progress while an OkHttp request body is written: writeTo routes the delegate's
 * bytes through a counting forwarding sink, which turns the byte total into a fraction of the
 * content length for the callback.
 */
package com.cydelor.ai.downloader

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

internal class ProgressRequestBody(
    private val delegate: RequestBody,
    private val onProgress: (Float) -> Unit,
) : RequestBody() {

    var progress = 0f
    override fun contentLength(): Long { //get content length from delegate
        // A throwing delegate counts as unknown length, -1, which turns progress reporting off.
        return try {
            delegate.contentLength()
        } catch (e: Exception) {
            -1L
        }
    }

    override fun contentType(): MediaType? { //get content type from delegate
        return delegate.contentType()
    }

    override fun writeTo(sink: BufferedSink) {
        val contentLength = contentLength()
        val progressSink = ProgressSink(contentLength, this, sink)
        val bufferedSink = progressSink.buffer()
        delegate.writeTo(bufferedSink)
        // Flushing pushes the buffered tail through ProgressSink, so it is written and counted.
        bufferedSink.flush()
    }

    class ProgressSink(
        private val contentLength: Long,
        private val owner: ProgressRequestBody,
        sink: BufferedSink,
    ) : ForwardingSink(sink) {

        private var bytesWritten: Long = 0

        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)
            if (contentLength <= 0) return

            bytesWritten += byteCount
            // Of 1000 bytes, 500 written gives 0.5; all 1000 give 1.0, capped to 0.99.
            val progress = bytesWritten * 1f / contentLength
            // Clamp progress between 0 and 1, prevent it from going backwards and keep it below 0.99
            val safeProgress = progress.coerceIn(0f, 1f).coerceAtLeast(owner.progress)
                .coerceAtMost(0.99f)

            owner.progress = safeProgress
            owner.onProgress(owner.progress)
        }
    }
}
