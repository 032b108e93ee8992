/*
 * Runs one AIGC customize job on top of AiFaceTask. setup wires an AIGCServer whose replies come
 * back to this task as its AIGCCallback, and stores the source URL, style fields and extra params.
 * start falls back to the source URL when the input has no images. The create, query and cancel
 * overrides forward to the server's customize calls. Replies are unpacked with AIGCTask.replyData
 * and passed to onServerTaskCreated, onServerTaskResult or onServerError. setup must run before a
 * create, since createServerTask throws without a server.
 */
package com.cydelor.ai.aigc.customize

import android.content.Context
import com.cydelor.ai.aigc.AIGCCallback
import com.cydelor.ai.aigc.AIGCResult
import com.cydelor.ai.aigc.AIGCServer
import com.cydelor.ai.aigc.CancelResponse
import com.cydelor.ai.aigc.style.AIGCTask
import com.cydelor.ai.base.AiFaceTask
import com.cydelor.ai.base.AiTaskInput
import com.cydelor.ai.constants.AiErrorCode
import com.cydelor.ai.downloader.Downloader
import retrofit2.Response

/**
 * One AIGC customize job: the uploaded inputs go with the style id / code / tag and the extra
 * params ([CustomizeParam]) to the customize endpoint; the job is polled until done and its first
 * result image is downloaded.
 */
class AIGCCustomizeTask(context: Context) : AiFaceTask(context), AIGCCallback {
    /**
     * Assigned only in setup. The query and cancel overrides silently skip while it is null, but
     * createServerTask throws.
     */
    var server: AIGCServer? = null
        private set
    var sourceUrl: String = ""
    /**
     * putAll in setup adds or overwrites keys but never removes them, so params from an earlier
     * setup call remain.
     */
    val params: HashMap<String, String> = HashMap()
    var styleId: String = ""
    var styleCode: String = ""
    var styleTag: String = ""

    fun setup(
        server: AIGCServer,
        sourceUrl: String,
        extraParams: HashMap<String, String>,
        needDownload: Boolean,
        downloader: Downloader?,
        styleId: String,
        styleCode: String,
        styleTag: String
    ) {
        this.server = server
        // Makes this task the server's single callback, replacing any earlier one, so replies from
        // this server reach only the last task set up on it.
        server.setCallback(this)
        this.sourceUrl = sourceUrl
        params.putAll(extraParams)
        this.downloader = downloader
        this.styleId = styleId
        this.styleCode = styleCode
        this.styleTag = styleTag
        initParam.needDownload = needDownload
    }

    fun setStateChangeListener(listener: (Int, AiFaceTask) -> Unit) {
        setTaskStateListener { state, _ -> listener(state, this) }
    }

    override fun start(input: AiTaskInput) {
        // Fills in the source only when the caller gave no images and a source exists; explicit
        // inputs take priority.
        if (input.inputs.isEmpty() && sourceUrl.isNotEmpty()) input.inputs = listOf(sourceUrl)
        super.start(input)
    }

    override fun createServerTask(imageUrls: List<String>, input: AiTaskInput) {
        val s = server ?: throw IllegalStateException("AIGC customize task has no server")
        // Later putAll calls overwrite earlier ones. input.styleParams therefore beat setup's
        // params, which beat initParam.extraParams: a key set to 0.3, 0.5 and 0.8 in those three
        // sends 0.8.
        val all = HashMap<String, String>()
        all.putAll(initParam.extraParams)
        all.putAll(params)
        input.styleParams?.let { all.putAll(it) }
        // Each style field from setup is used when non-empty; an empty one falls back to the same
        // field of initParam.
        val param = CustomizeParam(
            styleId = styleId.ifEmpty { initParam.styleId },
            styleCode = styleCode.ifEmpty { initParam.styleCode },
            styleTag = styleTag.ifEmpty { initParam.styleTag },
            imageUrls = imageUrls,
            level = initParam.level,
            token = initParam.deviceToken,
            params = all
        )
        // The user id from initParam goes in as the accessKey argument.
        s.createCustomizeTask(initParam.signKey, param, initParam.userId)
    }

    override fun queryServerTask(taskId: String) {
        server?.queryCustomizeTask(initParam.signKey, taskId, initParam.userId)
    }

    override fun cancelServerTask(taskId: String) {
        server?.cancelCustomizeTask(initParam.signKey, taskId, CANCEL_REASON, initParam.userId)
    }

    override fun onRequestAigcResponse(response: Response<AIGCResult>) {
        val data = AIGCTask.replyData(response) { c, m -> onServerError(c, m) } ?: return
        // A null from replyData ends the handler, with errors routed to onServerError through the
        // lambda. A reply without a job id is treated as a failed create.
        if (data.jobId.isNullOrEmpty()) onServerError(AiErrorCode.CREATE_FAILED, "no job id") else onServerTaskCreated(data.jobId!!)
    }

    override fun onRequestAigcFailure(error: Throwable) = onServerError(AiErrorCode.CREATE_FAILED, error.message)

    override fun onAigcResultResponse(response: Response<AIGCResult>) {
        val data = AIGCTask.replyData(response) { c, m -> onServerError(c, m) } ?: return
        // toTaskData converts the server's job data into the base class's result form before
        // handing it over.
        onServerTaskResult(AIGCTask.toTaskData(data))
    }

    override fun onAigcResultFailure(error: Throwable) = onServerError(AiErrorCode.QUERY_FAILED, error.message)

    /**
     * Cancel replies and cancel failures are ignored; neither changes the task's state.
     */
    override fun onCancelAigcResponse(response: Response<CancelResponse>) {}

    override fun onCancelAigcFailure(error: Throwable) {}

    companion object {
        /** The reason sent with a cancel the user asked for. */
        const val CANCEL_REASON = "user cancel"
    }
}
