package com.cydelor.ai.makeupTask

import android.content.Context
import com.cydelor.ai.base.AiTask
import com.cydelor.ai.base.AiTaskData
import com.cydelor.ai.base.AiTaskInput
import com.cydelor.ai.constants.AiErrorCode
import com.cydelor.ai.downloader.Downloader
import retrofit2.Response

/**
 * The check before a makeup edit: the photo ([inputPath]) is uploaded and its face info asked for
 * (getFaceInfo). A photo the server accepts ends the task with onExportComplete(the uploaded URL);
 * a rejected one ends it with onError(the server's code, its message). Nothing is polled or
 * downloaded.
 */
class MakeupPreTask(context: Context) : AiTask(context) {
    private var server: MakeupServer? = null
    var inputPath: String = ""
        private set
    var mode: Int = 0
        private set
    private var uploadedUrl: String? = null

    private val callback = object : MakeupCallback {
        override fun onFaceInfoResponse(response: Response<PictureDetectResponse>) {
            val body = response.body()
            when {
                !response.isSuccessful || body == null -> onServerError(response.code(), "face info failed: HTTP ${response.code()}")
                !body.isSuccess() -> onServerError(body.c, body.m)
                body.d?.isFailed() == true -> onServerError(body.d!!.errorCode, body.d!!.errorMsg)
                else -> onServerTaskResult(AiTaskData(status = AiTaskData.STATUS_DONE, progress = 100, resultUrl = uploadedUrl))
            }
        }

        override fun onFaceInfoFailure(throwable: Throwable) = onServerError(AiErrorCode.CREATE_FAILED, throwable.message)
    }

    fun init(
        inputPath: String,
        server: MakeupServer,
        needDownload: Boolean,
        downloader: Downloader?,
        saveDir: String?,
        mode: Int,
        count: Int,
        level: Int,
        extra: String,
        waterMark: Boolean
    ) {
        this.inputPath = inputPath
        this.server = server
        server.setCallback(callback)
        initParam.needDownload = needDownload
        this.downloader = downloader
        if (saveDir != null) initParam.saveDir = saveDir
        this.mode = mode
        initParam.mode = mode
        if (count > 0) initParam.count = count
        initParam.level = level
        initParam.extra = extra
        initParam.waterMark = waterMark
    }

    /** Starts on the photo given at init. */
    fun start() = start(AiTaskInput())

    override fun start(input: AiTaskInput) {
        if (input.inputs.isEmpty()) input.inputs = listOf(inputPath).filter { it.isNotEmpty() }
        super.start(input)
    }

    override fun createServerTask(imageUrls: List<String>, input: AiTaskInput) {
        val srv = server ?: throw IllegalStateException("task not set up")
        uploadedUrl = imageUrls.first()
        srv.getFaceInfo(initParam.userId, initParam.signKey, imageUrls.first(), mode)
    }

    /** The face check answers at once; there is nothing to poll. */
    override fun queryServerTask(taskId: String) {}
}
