/*
 * Wraps a GxMediaTranscoder to export a video to an .mp4 path and passes its progress, finish and
 * error events to handlers the caller supplies. startExport checks the target and prepares the
 * output file and its parent directories. It then replaces any earlier transcoder with a new one
 * for the config, attaches an ExportListener and starts it. The listener destroys the exporter's
 * current transcoder on error, cancel or finish; on error it also deletes the partly written
 * output. pause, resume and stop act on whatever transcoder is held, and release stops and
 * destroys it and clears the stored handlers.
 */
package com.cydelor.base.engine

import android.content.Context
import com.cydelor.codecsdk.GxMediaTranscoder
import com.cydelor.common.utils.AssetUtils
import com.cydelor.common.utils.FileUtils
import com.cydelor.common.utils.LogUtil
import java.io.File
import java.io.IOException

class VideoExporter(private val context: Context) {
    private var transcoder: GxMediaTranscoder? = null

    /**
     * The listener receives these handlers directly, so clearing the fields in release does not
     * detach them from an ExportListener that is already set.
     */
    private var onProgress: ((Float) -> Unit)? = null
    private var onFinish: ((Boolean) -> Unit)? = null
    private var onError: ((Int, String) -> Unit)? = null


    private class ExportListener(
        private val onProgress: ((Float) -> Unit)?,
        private val exporter: VideoExporter,
        private val onFinish: (Boolean) -> Unit,
        private val config: GxMediaTranscoder.Config,
        private val onError: ((Int, String) -> Unit)?
    ) : GxMediaTranscoder.OnTranscodeListener {

        override fun onTranscodeError(transcoder: GxMediaTranscoder, errorCode: Int, msg: String) {
            exporter.transcoder?.destroy()
            // Removes the incomplete output so no partial file stays at dstPath after a failed
            // export.
            FileUtils.deleteFile(config.dstPath)
            onError?.invoke(errorCode, msg)
        }

        override fun onTranscodeCancel(host: GxMediaTranscoder) {
            exporter.transcoder?.destroy()
            // A cancel reports through onFinish with true, while a normal completion passes false,
            // so the flag tells callers whether the export was cancelled.
            onFinish(true)
        }

        override fun onTranscodeStart(host: GxMediaTranscoder) {

        }

        override fun onTranscodeProgress(host: GxMediaTranscoder, progress: Float) {
            val progressScale = 1000
            // Truncates to three decimals and then scales by 1/100: 45.6789 becomes 45678 / 1000 =
            // 45.678, which is reported as 0.45678.
            val progress1 = ((progress * progressScale).toInt()) / (1.0f * progressScale)
            onProgress?.invoke(progress1 / 100)
            LogUtil.debug("VideoExport","转码进度: $progress1")
        }

        override fun onTranscodeFinish(host: GxMediaTranscoder) {
            exporter.transcoder?.destroy()
            LogUtil.debug("VideoExport","转码完成")
            onFinish(false)
        }
    }

    fun stop() {
        transcoder?.stop()
    }

    fun release() {
        stop()
        transcoder?.destroy()
        transcoder = null
        onProgress = null
        onFinish = null
        onError = null
    }

    fun pause() {
        transcoder?.pause()
    }

    fun resume() {
        transcoder?.resume()
    }

    fun startExport(
        config: GxMediaTranscoder.Config,
        progressHandler: (Float) -> Unit,
        finishHandler: (Boolean) -> Unit,
        errorHandler: (Int, String) -> Unit,
    ) {
        // Compares the text after the last dot without regard to case: "clip.MP4" passes, while
        // "clip.mov" or "clip" fails and reports code -1 before any transcoder is touched.
        val format = config.dstPath.substringAfterLast(".")
        if (config.dstPath == null || format.lowercase() != "mp4") {
            LogUtil.error("VideoExport", "export save path: ${config.dstPath}")
            errorHandler(-1, "invalid save file!")
            return
        }

        //check save file; only I/O failures count as a retry
        var retryCount = 0
        while (retryCount < 3) {
            // Asset paths are not on the file system, so file preparation is skipped for them.
            if (AssetUtils.isAssetPath(config.dstPath)) {
                break
            }
            val file = File(config.dstPath)
            if (file.parentFile != null && !file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            try {
                file.createNewFile()
                // If the file is still missing after createNewFile, the loop retries without
                // counting it; a successful create, or a file that already existed, ends the loop.
                if (!file.exists()) {
                    continue
                }
            }  catch (e: IOException) {
                retryCount++
                e.printStackTrace()
                continue
            }
            break
        }

        // Any earlier transcoder is destroyed first, so each exporter runs one at a time; the
        // export starts even if file preparation gave up after three I/O failures.
        transcoder?.destroy()
        transcoder = GxMediaTranscoder(context, config)
        this.onProgress = progressHandler
        this.onFinish = finishHandler
        this.onError = errorHandler
        val listener = ExportListener(progressHandler, this, finishHandler, config, errorHandler)
        transcoder?.setListener(listener)
        transcoder?.start()
    }
}
