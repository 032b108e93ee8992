/*
 * Copies a source file into the gallery folder through GxMediaTranscoder, reporting integer
 * progress and then the saved path, or an empty string on failure. setupExport only records the
 * source and resolution. startExport builds and starts a transcoder whose listener drives the
 * callbacks. prepare runs both and forwards events to the listeners held in fields. onBackPressed
 * destroys the running transcoder.
 */
package com.cydelor.edit

import android.content.Context
import android.graphics.Point
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.util.MediaStoreUtils
import com.cydelor.codecsdk.GxMediaTranscoder
import com.cydelor.common.utils.LogUtil
import export.ExportHelper
import java.io.File

/**
 * Saves a result file (an AI result video or a rendered template) to the gallery through the
 * transcoder: progress 0..100, then the saved path.
 */
class PreviewExportHelper(private val context: Context) : ExportHelper {
    private var source: String? = null
    private var resolution: Point? = null
    private var transcoder: GxMediaTranscoder? = null
    private var progressListener: ((Int) -> Unit)? = null
    private var finishListener: ((String) -> Unit)? = null

    /**
     * The template item is only logged; just the path and the resolution are kept.
     */
    fun setupExport(item: TemplateItem?, resourcePath: String?, resolution: Point?) {
        LogUtil.log(TAG, "setupExport ${item?.resId} $resourcePath $resolution")
        this.source = resourcePath
        this.resolution = resolution
    }

    /** Sets the export up and starts it; the listeners set afterwards hear it. */
    fun prepare(item: TemplateItem?, resourcePath: String?, resolution: Point?) {
        setupExport(item, resourcePath, resolution)
        startExport({ progressListener?.invoke(it) }, { finishListener?.invoke(it) })
    }

    fun setListeners(progress: (Int) -> Unit, finish: (String) -> Unit) {
        progressListener = progress
        finishListener = finish
    }

    /**
     * With no resolution given, the output is reported as 720x1280.
     */
    override fun outputResolution(): Point = resolution ?: Point(720, 1280)

    override fun showFirstFrame(imageView: ImageView) {
        source?.let { Glide.with(imageView).load(File(it)).into(imageView) }
    }

    override fun startExport(progress: (Int) -> Unit, finish: (String) -> Unit) {
        val src = source
        // A missing or absent source finishes at once with an empty path and reports no progress.
        if (src.isNullOrEmpty() || !File(src).exists()) {
            finish("")
            return
        }
        // The source's extension is kept, for example "clip.mov" gives "mov"; a path with no dot
        // gives "mp4".
        val ext = src.substringAfterLast('.', "mp4")
        // The file name gets the current milliseconds, so each export writes a new file.
        val dst = MediaStoreUtils.getGalleryDir() + "vibe_" + System.currentTimeMillis() + "." + ext
        val config = GxMediaTranscoder.Config(src, dst)
        transcoder = GxMediaTranscoder(context, config).apply {
            setListener(object : GxMediaTranscoder.OnTranscodeListener {
                override fun onTranscodeStart(host: GxMediaTranscoder) {}

                override fun onTranscodeProgress(host: GxMediaTranscoder, progress: Float) {
                    // The float progress is truncated, so 99.7 reports 99.
                    progress(progress.toInt())
                }

                override fun onTranscodeFinish(host: GxMediaTranscoder) {
                    // 100 is sent before the path so that progress always ends complete.
                    progress(100)
                    finish(dst)
                }

                override fun onTranscodeCancel(host: GxMediaTranscoder) {
                    // A cancel deletes the partial output and calls neither callback.
                    File(dst).delete()
                }

                override fun onTranscodeError(transcoder: GxMediaTranscoder, errorCode: Int, msg: String) {
                    LogUtil.log(TAG, "export failed $errorCode $msg")
                    finish("")
                }
            })
            start()
        }
    }

    override fun onBackPressed(): Boolean {
        transcoder?.destroy()
        transcoder = null
        return true
    }

    private companion object {
        const val TAG = "PreviewExportHelper"
    }
}
