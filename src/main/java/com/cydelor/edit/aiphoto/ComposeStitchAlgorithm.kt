/*
 * Combines two images into one side-by-side picture, trying a server-side job first and stitching
 * on the device otherwise. stitch stores the inputs and callback, uploads both images, requests a
 * stitch task from the upload result and starts a timer that polls the task status. A success
 * status downloads the returned file and passes its saved path to the callback. A fail status, a
 * null query result, a timeout, a failed upload, request or download, or a success with no URL
 * instead calls deliverResult, which stitches locally. The pollDone flag is shared by the query
 * callback and the timer, so only the first terminal event ends polling.
 */
package com.cydelor.edit.aiphoto

import listener.AiTaskListener as AiTaskCallback
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.CountDownTimer
import com.cydelor.ai.downloader.DownloadListener
import com.cydelor.ai.downloader.Downloader
import com.cydelor.ai.downloader.UploaderTask
import com.cydelor.base.AppSettings
import com.cydelor.base.bean.StitchingData
import com.cydelor.base.constance.Const
import com.cydelor.base.net.ServerRequestManager
import com.cydelor.base.util.StringDecoder
import com.cydelor.common.utils.AssetUtils
import com.cydelor.common.utils.BitmapUtils
import com.cydelor.common.utils.LogUtil
import java.io.File

class ComposeStitchAlgorithm(private val context: Context) {
    companion object

    private var firstImage: String? = null
    private var secondImage: String? = null
    private var callback: ((resultImagePath: String?) -> Unit)? = null

    private var taskId: String? = null
    /**
     * Set once a terminal status, a null query result or the timeout has been handled. The query
     * callback and onFinish both check it, so late responses are ignored and the local fallback
     * isn't triggered twice.
     */
    private var pollDone = false
    /**
     * Built on first use, so a run that never reaches a download never creates it.
     */
    private val downloader by lazy { Downloader(300000L, 300000L) }

    private val stitchQueryCallback: (StitchingData?) -> Unit = query@{ data ->
        if (pollDone) return@query
        if (data != null) {
            LogUtil.log("ComposeStitchAlgorithm", "stitch query status: ${data.taskStatus}")
            // Statuses other than success and fail change nothing, so polling goes on until the
            // next tick or until the timer ends.
            when (data.taskStatus) {
                "success" -> {
                    pollDone = true
                    pollTimer.cancel()
                    data.responseUrl?.let {
                        downloadResult(it)
                    } ?: deliverResult()
                }
                "fail" -> {
                    pollDone = true
                    pollTimer.cancel()
                    deliverResult()
                }
            }
        } else {
            pollDone = true
            pollTimer.cancel()
            deliverResult()
        }
    }

    /**
     * Sends roughly one status query per second for up to 60 seconds; onFinish turns a task still
     * unresolved at that point into a local stitch.
     */
    private val pollTimer = object : CountDownTimer(60 * 1000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            this@ComposeStitchAlgorithm.taskId?.let { taskId ->
                ServerRequestManager.getInstance().queryStitchTask(StringDecoder().decode("OLI6LfURr24=")!!, taskId, stitchQueryCallback)
            }
        }

        override fun onFinish() {
            if (pollDone) return
            pollDone = true
            deliverResult()
        }
    }

    private fun downloadResult(url: String) {
        LogUtil.log("ComposeStitchAlgorithm", "To download=$url")
        // The file name is the URL text after its last separator, so .../out/a.jpg gives a.jpg.
        // The file is saved in the directory returned by Const.getSaveDir.
        val name = url.substringAfterLast(File.separator)
        val tarPath = "${Const.getSaveDir(context, true)}${File.separator}${name}"
        downloaderOf().download(url, tarPath, object : DownloadListener {
            override fun onDownloadFailure(code: Int, error: String?) {
                LogUtil.log("ComposeStitchAlgorithm", "Download failure. code=$code, error=${error ?: "Unknown"}")
                deliverResult()
            }

            override fun onStart() {}

            override fun onProgress(progress: Int) {}

            override fun onFinish(path: String?) {
                LogUtil.log("ComposeStitchAlgorithm", "Download save path=$path")
                // A finished download that reports no path is treated like a failure.
                if (!path.isNullOrEmpty()) {
                    callback?.invoke(path)
                } else {
                    deliverResult()
                }
            }
        })
    }

    private fun downloaderOf(): Downloader = downloader

    private fun stitchImages(context: Context, firstImage: String?, secondImage: String?): String? {
        val firstBitmap = BitmapUtils.decodeFile(firstImage, 1024, 1024)
        val secondBitmap = BitmapUtils.decodeFile(secondImage, 1024, 1024)
        if (firstBitmap != null && secondBitmap != null) {
            var firstBmpWidth = firstBitmap.width
            var firstBmpHeight = firstBitmap.height
            var secondBmpWidth = secondBitmap.width
            var secondBmpHeight = secondBitmap.height

            // Scales one image so both share the taller height. With heights 800 and 400 the ratio
            // is 2, so the second image grows to 800 high and its width doubles. With heights 300
            // and 600 the ratio is 0.5, so dividing by it brings the first image to 600. Equal
            // heights take the else branch and divide by 1, leaving both sizes unchanged.
            val ratio = firstBmpHeight * 1.0f / secondBmpHeight
            if (ratio > 1f) {
                // compute for secondBitmap
                secondBmpWidth = (secondBmpWidth * ratio).toInt()
                secondBmpHeight = (ratio * secondBmpHeight).toInt()
            } else {
                // compute for firstBitmap
                firstBmpWidth = (firstBmpWidth / ratio).toInt()
                firstBmpHeight = (firstBmpHeight / ratio).toInt()
            }

            val resultBitmap = firstBitmap.config?.let {
                // The output is as wide as both scaled widths together and as high as the first
                // image's scaled height, which now matches the second's; it uses the first
                // bitmap's config.
                Bitmap.createBitmap(firstBmpWidth + secondBmpWidth, firstBmpHeight, it)
            }
            val canvas = resultBitmap?.let {
                Canvas(it)
            }
            canvas?.drawBitmap(
                firstBitmap,
                Rect(0, 0, firstBitmap.width, firstBitmap.height),
                Rect(0, 0, firstBmpWidth, firstBmpHeight),
                null
            )
            // The second image is drawn to the right of the first, starting at the first image's
            // scaled width.
            canvas?.drawBitmap(
                secondBitmap,
                Rect(0, 0, secondBitmap.width, secondBitmap.height),
                Rect(firstBmpWidth, 0, firstBmpWidth + secondBmpWidth, secondBmpHeight),
                null
            )
            // Each result is named with a millisecond timestamp under filesDir/hug/temp, so
            // repeated runs write separate files.
            val saveFilePath = "${context.filesDir.absolutePath}/hug${File.separator}temp${File.separator}_${System.currentTimeMillis()}.jpg"
            AssetUtils.createFile(saveFilePath)
            BitmapUtils.saveBitmap(resultBitmap, saveFilePath, 100)
            // All bitmaps are recycled after the file is written; callers only receive the
            // returned path.
            if (!firstBitmap.isRecycled) {
                firstBitmap.recycle()
            }
            if (!secondBitmap.isRecycled) {
                secondBitmap.recycle()
            }
            if (resultBitmap != null && !resultBitmap.isRecycled) {
                resultBitmap.recycle()
            }
            return saveFilePath
        }
        // Reached when either image fails to decode, so the callback then gets null.
        return null
    }

    /** Falls back to stitching the two images locally and hands the result to the callback. */
    internal fun deliverResult() {
        callback?.invoke(stitchImages(context, firstImage, secondImage))
    }

    fun stitch(image1:String, image2: String, callback: (resultImagePath: String?) -> Unit) {
        this.firstImage = image1
        this.secondImage = image2
        // The inputs and callback are kept in fields so the timer, query and download paths can
        // reach them later; a new call replaces them.
        this.callback = callback
        val uploadTask = UploaderTask(context, ServerRequestManager.getPendingUrls())
        uploadTask.setCallback(object : AiTaskCallback {
            override fun onFailure(code: Int, message: String?) {
                super.onFailure(code, message)
                // upload failed, fall back to local stitching
                deliverResult()
            }

            override fun onUploadComplete(arr1: MutableList<String>?, arr2: MutableList<String>?, arr3: MutableList<String>?) {
                // The third list from the upload is what the stitch request receives. If it is
                // null, the server path is dropped.
                if (arr3 != null) {
                    ServerRequestManager.getInstance().requestStitch(StringDecoder().decode("OLI6LfURr24=")!!, arr3) { data ->
                        data?.taskId?.let {
                            this@ComposeStitchAlgorithm.taskId = it
                            // Reset before the timer starts so a flag left set by an earlier run
                            // does not make this run's query results be ignored.
                            pollDone = false
                            pollTimer.start()
                        } ?: deliverResult()
                    }
                } else {
                    // upload failed, fall back to local stitching
                    deliverResult()
                }
            }
        })
        // Both images are uploaded together, in the order image1 then image2.
        uploadTask.upload(AppSettings.getInstance().getUserId() ?: "", StringDecoder().decode("OLI6LfURr24=")!!, listOf(image1, image2))
    }
}
