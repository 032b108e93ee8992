/*
 * Joins two images into one, preferring a server job and falling back to a local side-by-side
 * merge. stitch() stores the paths and callback, uploads both files, and submits the returned URLs
 * as a stitching task; its id starts a timer that polls the task each second for up to a minute. A
 * success with a URL downloads the result and passes its path to the callback, while a fail
 * status, missing data, upload or download errors, or the timeout all lead to fallbackToLocal,
 * which merges the stored paths on the device. stitchTaskId acts as the polling flag and is
 * cleared before a download or fallback.
 */
package com.cydelor.edit.aiphoto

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
import listener.AiTaskListener
import java.io.File

class StitchAlgorithm(private val context: Context) {

    companion object

    private val downloader: Downloader by lazy { Downloader(300 * 1000, 300 * 1000) }
    /**
     * Non-null only while a server task is being polled; both onTick and the query callback check
     * it before acting.
     */
    private var stitchTaskId: String? = null
    private var callback: ((String?) -> Unit)? = null
    private var image1Path: String? = null
    private var image2Path: String? = null

    /**
     * Any status other than "success" or "fail" leaves the timer running so the next tick queries
     * again; a null answer is handled like a failure.
     */
    private val stitchQueryCallback: (StitchingData?) -> Unit = query@{ data: StitchingData? ->
        // Answers that arrive after the task has ended are ignored.
        if (stitchTaskId == null) return@query
        if (data != null) {
            LogUtil.debug("StitchAlgorithm", "stitch query status: ${data.taskStatus}")
            if (data.taskStatus == "success") {
                countDownTimer.cancel()
                stitchTaskId = null
                // A success without a responseUrl falls back to the local merge.
                data.responseUrl?.let { download(it) } ?: fallbackToLocal()
            } else if (data.taskStatus == "fail") {
                countDownTimer.cancel()
                stitchTaskId = null
                fallbackToLocal()
            }
        } else {
            countDownTimer.cancel()
            stitchTaskId = null
            fallbackToLocal()
        }
    }

    /**
     * Runs for 60 seconds with one-second ticks, so the task is queried about 60 times before
     * onFinish gives up and merges locally.
     */
    private val countDownTimer = object : CountDownTimer ( 60 * 1000,1000) {
        override fun onTick(millisUntilFinished: Long) {
            LogUtil.debug("StitchAlgorithm", "stitchCountDownTimer onTick ${millisUntilFinished}")
            stitchTaskId?.let {
                ServerRequestManager.getInstance()
                    .queryStitchingTask(StringDecoder().decode("OLI6LfURr24=")!!, it, stitchQueryCallback)
            }
        }

        override fun onFinish() {
            LogUtil.debug("StitchAlgorithm", "countDownTimer onFinish and start local stitch.")
            stitchTaskId = null
            fallbackToLocal()
        }
    }

    private fun download(url: String) {
        LogUtil.debug("StitchAlgorithm", "To download=${url}")
        // The file name is the URL's last path segment, e.g. ".../abc.jpg" is stored as abc.jpg in
        // the save directory from Const.getSaveDir.
        val filename = url.substringAfterLast(File.separator)
        val saveDir = Const.getSaveDir(context, true)
        val storePath = "$saveDir${File.separator}$filename"

        downloader.download(url, storePath, object : DownloadListener {
            override fun onStart() {}

            override fun onProgress(progress: Int) {}

            override fun onFinish(savePath: String?) {
                LogUtil.debug("StitchAlgorithm", "Download save path=${savePath}")
                if (savePath.isNullOrEmpty()) {
                    fallbackToLocal()
                    return
                }
                callback?.invoke(savePath)
            }

            override fun onDownloadFailure(code: Int, error: String?) {
                LogUtil.debug(
                    "StitchAlgorithm",
                    "Download failure. code=$code, error=${error ?: "Unknown"}"
                )
                fallbackToLocal()
            }

        })
    }

    /**
     * 上传图片
     *
     * @param image1 图片1地址
     * @param image2 图片2地址
     */
    fun stitch(image1: String, image2: String, callback: (String?) -> Unit) {
        // The paths and callback must be stored before the upload starts, because every failure
        // path later reads them through fallbackToLocal.
        this.image1Path = image1
        this.image2Path = image2
        this.callback = callback
        val uploadTask = UploaderTask(
            context,
            ServerRequestManager.pendingUrls
        ).apply {
            setListener(object : AiTaskListener {
                override fun onFailure(errCode: Int, msg: String?) {
                    super.onFailure(errCode, msg)
                    LogUtil.debug("StitchAlgorithm", "upload image onFailure: $msg")
                    fallbackToLocal()
                }

                override fun onUploadComplete(
                    data: MutableList<String>?,
                    hd: MutableList<String>?,
                    keepPaths: MutableList<String>?
                ) {
                    LogUtil.debug("StitchAlgorithm", "onUploadComplete: imgUrls=${keepPaths}")
                    // The keepPaths list is what gets submitted as the image URLs; a null list
                    // goes straight to the local merge.
                    keepPaths?.let { imgUrls ->
                        LogUtil.debug("StitchAlgorithm", "stitching image start")
                        ServerRequestManager.getInstance().submitStitchingTask(
                            StringDecoder().decode("OLI6LfURr24=")!!,
                            imgUrls
                        ) {
                            // The id is set before the timer starts, so the very first tick
                            // already has a task to query.
                            it?.taskId?.let { taskId ->
                                stitchTaskId = taskId
                                countDownTimer.start()
                                LogUtil.debug(
                                    "StitchAlgorithm",
                                    "stitching start success and stitchTaskId: $stitchTaskId"
                                )
                            } ?: run {
                                LogUtil.debug("StitchAlgorithm", "startStitch failed")
                                fallbackToLocal()
                            }
                        }
                    } ?: run {
                        LogUtil.debug("StitchAlgorithm", "startStitch failed")
                        fallbackToLocal()
                    }
                }
            })
        }
        // A missing user id is sent as an empty string.
        val userId = AppSettings.getInstance().getUserId() ?: ""
        val signKey = StringDecoder().decode("OLI6LfURr24=")
        LogUtil.debug("StitchAlgorithm", "upload image start userId: $userId," +
                " imagePaths: ${image1}, ${image2}")
        uploadTask.upload(userId, signKey!!, listOf(image1, image2))
    }

    /**
     * Decodes both files, scales one so their heights match, draws them left to right on one
     * bitmap, writes it as a JPEG under filesDir/hug/temp named by the current time in
     * milliseconds, and returns that path; null when either image cannot be decoded.
     */
    private fun combineImages(
        context: Context,
        firstImage: String?,
        secondImage: String?
    ): String? {
        // 加载第一个图片
        val bitmap1 = BitmapUtils.decodeBitmap(firstImage, 1024, 1024)

        // 加载第二个图片
        val bitmap2 = BitmapUtils.decodeBitmap(secondImage, 1024, 1024)
        if (bitmap1 == null || bitmap2 == null) return null

        // 获取两张图的原始尺寸
        var width1 = bitmap1.width
        var height1 = bitmap1.height
        var width2 = bitmap2.width
        var height2 = bitmap2.height

        // 以高度为基准，放大较矮的图片使两张图高度一致
        val heightRatio = height1.toFloat() / height2.toFloat()
        if (heightRatio > 1F) {
            width2 = (width2 * heightRatio).toInt()
            height2 = (height2 * heightRatio).toInt()
        } else {
            width1 = (width1 / heightRatio).toInt()
            height1 = (height1 / heightRatio).toInt()
        }

        // 确定拼贴图的宽度和高度
        val combinedWidth = width1 + width2
        val combinedHeight = height1
        // 创建一个新的位图来绘制拼贴的图片
        val combinedBitmap =
            bitmap1.config?.let { Bitmap.createBitmap(combinedWidth, combinedHeight, it) }
        // 创建一个画布来绘制图像
        val canvas = combinedBitmap?.let { Canvas(it) }
        // 绘制第一个图片
        canvas?.drawBitmap(bitmap1, Rect(0, 0, bitmap1.width, bitmap1.height),
            Rect(0, 0, width1, height1
            ),
            null
        )
        // 绘制第二个图片
        canvas?.drawBitmap(bitmap2, Rect(0, 0, bitmap2.width, bitmap2.height),
            Rect(width1, 0, width1 + width2, height2), null)
        // 生成一个图片路径保存合成的图片
        val filePath = "${context.filesDir.absolutePath}/hug${File.separator}temp${File.separator}_${System.currentTimeMillis()}.jpg"
        AssetUtils.createFile(filePath)
        BitmapUtils.saveBitmap(
            combinedBitmap,
            filePath,
            100
        )
        // Recycling comes only after saveBitmap has written the merged image; doing it earlier
        // would hand the saver a recycled bitmap.
        if (!bitmap1.isRecycled) {
            bitmap1.recycle()
        }

        if (!bitmap2.isRecycled) {
            bitmap2.recycle()
        }

        if (combinedBitmap?.isRecycled == false) {
            combinedBitmap.recycle()
        }
        return filePath
    }

    /**
     * Does nothing until stitch has set a callback; otherwise it passes the merged path, or null
     * if either image failed to decode.
     */
    internal fun fallbackToLocal() {
        callback?.invoke(combineImages(context, image1Path, image2Path))
    }
}
