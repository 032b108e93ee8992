package com.cydelor.ai.aigc.style

import android.content.Context
import com.cydelor.ai.aigc.AIGCCallback
import com.cydelor.ai.aigc.AIGCData
import com.cydelor.ai.aigc.AIGCResult
import com.cydelor.ai.aigc.AIGCServer
import com.cydelor.ai.aigc.CancelResponse
import com.cydelor.ai.base.AiFaceTask
import com.cydelor.ai.base.AiTaskData
import com.cydelor.ai.base.AiTaskInput
import com.cydelor.ai.constants.AiErrorCode
import com.cydelor.ai.downloader.Downloader
import retrofit2.Response

/**
 * One AIGC image style job: the uploaded inputs are sent with the style params to the style
 * endpoint (initParam.mode picks it: 2 image2image style, 3 image task, 4 portrait, else the
 * default style task), the job is polled until done and its first result image is downloaded.
 */
class AIGCTask(context: Context) : AiFaceTask(context), AIGCCallback {
    var server: AIGCServer? = null
        private set
    /** An input that is already online; used when the start input carries no image. */
    var sourceUrl: String = ""
    /** Style params sent with the create call. */
    val styleParams: HashMap<String, String> = HashMap()
    var styleId: String = ""
    var styleCode: String = ""
    var styleTag: String = ""
    var level: Int = 0
    var region: String = ""
    var duration: Int = 0

    /** The poll time-out (ms) used when the caller gives none. */
    val defaultTimeout: Long = DEFAULT_TIMEOUT

    fun setup(
        server: AIGCServer,
        sourceUrl: String,
        params: HashMap<String, String>,
        needDownload: Boolean,
        downloader: Downloader?,
        styleId: String,
        styleCode: String,
        styleTag: String,
        level: Int,
        region: String,
        duration: Int,
        count: Int,
        timeout: Long
    ) {
        this.server = server
        server.setCallback(this)
        this.sourceUrl = sourceUrl
        styleParams.putAll(params)
        this.downloader = downloader
        this.styleId = styleId
        this.styleCode = styleCode
        this.styleTag = styleTag
        this.level = level
        this.region = region
        initParam.needDownload = needDownload
        this.duration = duration
        initParam.duration = duration
        initParam.count = count
        initParam.timeout = timeout
    }

    fun setStateChangeListener(listener: (Int, AIGCTask) -> Unit) {
        setTaskStateListener { state, _ -> listener(state, this) }
    }

    override fun start(input: AiTaskInput) {
        if (input.inputs.isEmpty() && sourceUrl.isNotEmpty()) input.inputs = listOf(sourceUrl)
        super.start(input)
    }

    override fun createServerTask(imageUrls: List<String>, input: AiTaskInput) {
        val s = server ?: throw IllegalStateException("AIGC task has no server")
        val params = HashMap<String, String>()
        params.putAll(initParam.extraParams)
        params.putAll(styleParams)
        input.styleParams?.let { params.putAll(it) }
        if (styleId.isNotEmpty()) params.putIfAbsent("styleId", styleId)
        if (styleCode.isNotEmpty()) params.putIfAbsent("styleCode", styleCode)
        if (styleTag.isNotEmpty()) params.putIfAbsent("styleTag", styleTag)
        if (region.isNotEmpty()) params.putIfAbsent("region", region)
        if (input.prompt.isNotEmpty()) params.putIfAbsent("prompt", input.prompt)
        s.createStyleTask(initParam.signKey, params, imageUrls, level.takeIf { it != 0 } ?: initParam.level,
            initParam.deviceToken, initParam.mode, initParam.userId)
    }

    override fun queryServerTask(taskId: String) {
        server?.queryStyleTask(initParam.signKey, taskId, initParam.userId)
    }

    override fun cancelServerTask(taskId: String) {
        server?.cancelStyleTask(initParam.signKey, taskId, initParam.userId)
    }

    override fun onRequestAigcResponse(response: Response<AIGCResult>) {
        val data = aigcData(this, response) ?: return
        if (data.jobId.isNullOrEmpty()) onServerError(AiErrorCode.CREATE_FAILED, "no job id") else onServerTaskCreated(data.jobId!!)
    }

    override fun onRequestAigcFailure(error: Throwable) = onServerError(AiErrorCode.CREATE_FAILED, error.message)

    override fun onAigcResultResponse(response: Response<AIGCResult>) {
        val data = aigcData(this, response) ?: return
        onServerTaskResult(toTaskData(data))
    }

    override fun onAigcResultFailure(error: Throwable) = onServerError(AiErrorCode.QUERY_FAILED, error.message)

    override fun onCancelAigcResponse(response: Response<CancelResponse>) {}

    override fun onCancelAigcFailure(error: Throwable) {}

    internal fun reportError(code: Int, msg: String?) = onServerError(code, msg)

    companion object {
        const val DEFAULT_TIMEOUT = 300_000L

        /** The job in a success reply; any other reply is reported to [task] as an error and gives null. */
        internal fun aigcData(task: AIGCTask, response: Response<AIGCResult>): AIGCData? =
            replyData(response) { code, msg -> task.reportError(code, msg) }

        internal fun replyData(response: Response<AIGCResult>, onError: (Int, String?) -> Unit): AIGCData? {
            val body = response.body()
            return when {
                !response.isSuccessful || body == null -> { onError(response.code(), response.message()); null }
                !body.isSuccess() -> { onError(body.c, body.m); null }
                body.d == null -> { onError(AiErrorCode.NO_RESULT, "empty reply"); null }
                else -> body.d
            }
        }

        /** An AIGC job as the base task's state: the first result image is the result. */
        internal fun toTaskData(data: AIGCData) = AiTaskData(
            jobId = data.jobId,
            status = data.status,
            progress = data.progress,
            resultUrl = data.resultUrls?.firstOrNull(),
            errorCode = data.errorCode,
            errorMsg = data.errorMsg
        )
    }
}
