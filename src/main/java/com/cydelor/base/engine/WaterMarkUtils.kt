package com.cydelor.base.engine

import android.content.Context
import com.cydelor.codecsdk.GxMediaTranscoder

/**
 * Writes a watermarked copy of a video through [VideoExporter]. Progress is reported in percent
 * (0..100); finish gets true when the export was cancelled, false when it completed.
 */
object WaterMarkUtils {
    @JvmStatic
    fun addWaterMark(
        context: Context,
        srcPath: String,
        dstPath: String,
        onProgress: (Int) -> Unit,
        onFinish: (Boolean) -> Unit,
        onError: (Int, String) -> Unit
    ): VideoExporter {
        val exporter = VideoExporter(context)
        exporter.startExport(
            GxMediaTranscoder.Config(srcPath, dstPath),
            { progress -> onProgress((progress * 100).toInt()) },
            onFinish,
            onError
        )
        return exporter
    }
}
