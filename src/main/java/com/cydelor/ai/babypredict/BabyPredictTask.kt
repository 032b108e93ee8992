/*
 * Joins the baby predict server to the base task's job flow: the anonymous callback turns each
 * create or query reply into onServerTaskCreated, onServerTaskResult or onServerError, and the
 * base task then polls and downloads. setup must run before start, because it registers that
 * callback on the server and stores the effect, gender and skin colour that createServerTask
 * sends. release stops the base task first and then the server's requests.
 */
package com.cydelor.ai.babypredict

import android.content.Context
import com.cydelor.ai.base.AiFaceTask
import com.cydelor.ai.base.AiTaskInput
import com.cydelor.ai.constants.AiErrorCode
import com.cydelor.ai.downloader.Downloader
import retrofit2.Response

/**
 * One baby prediction: the parents' photos are uploaded, the prediction is created with the
 * effect ([styleId] as the effect type), the gender ([styleCode], empty = any) and the skin colour
 * ([styleTag]), polled until done, and the predicted image downloaded. A [sourceUrl] already on
 * the server joins the uploaded images.
 */
class BabyPredictTask(context: Context) : AiFaceTask(context) {
    private var server: BabyPredictServer? = null
    private var sourceUrl: String = ""
    private var effectType: Int = 0
    private var gender: String? = null
    private var skinColor: String = ""
    private var level: Int = 0

    private val callback = object : BabyPredictCallback {
        override fun onResponse(response: Response<AIGCBabyPredictResult>) {
            val body = response.body()
            val id = body?.d?.id()
            when {
                // A failed HTTP call or an empty body is reported with the HTTP status as the
                // error code.
                !response.isSuccessful || body == null -> onServerError(response.code(), "create failed: HTTP ${response.code()}")
                !body.isSuccess() -> onServerError(body.c, body.m)
                // The server said success but gave no task id: reported as CREATE_FAILED with the
                // server's message when there is one.
                id.isNullOrEmpty() -> onServerError(AiErrorCode.CREATE_FAILED, body.m ?: "no task id")
                else -> onServerTaskCreated(id)
            }
        }

        override fun onFailure(throwable: Throwable) = onServerError(AiErrorCode.CREATE_FAILED, throwable.message)

        override fun onResultResponse(response: Response<AIGCBabyPredictResult>) {
            val body = response.body()
            when {
                !response.isSuccessful || body == null -> onServerError(response.code(), "query failed: HTTP ${response.code()}")
                // A success reply without data gives QUERY_FAILED; a failure reply keeps the
                // server's own code.
                !body.isSuccess() || body.d == null -> onServerError(if (body.isSuccess()) AiErrorCode.QUERY_FAILED else body.c, body.m)
                else -> onServerTaskResult(body.d!!)
            }
        }

        override fun onResultFailure(throwable: Throwable) = onServerError(AiErrorCode.QUERY_FAILED, throwable.message)
    }

    fun setup(
        server: BabyPredictServer,
        sourceUrl: String,
        needDownload: Boolean,
        downloader: Downloader?,
        styleId: String,
        styleCode: String,
        styleTag: String,
        level: Int
    ) {
        this.server = server
        server.setCallback(callback)
        this.sourceUrl = sourceUrl
        initParam.needDownload = needDownload
        this.downloader = downloader
        // A styleId that is not a number sends effect type 0, e.g. "3" gives 3 and "abc" gives 0.
        effectType = styleId.toIntOrNull() ?: 0
        // An empty styleCode sends a null gender.
        gender = styleCode.ifEmpty { null }
        skinColor = styleTag
        this.level = level
    }

    /** [listener] hears every state change with this task. */
    fun setStateChangeListener(listener: ((Int, BabyPredictTask) -> Unit)?) {
        // The base task calls the state listener with this task, so the cast gets a
        // BabyPredictTask; a null listener clears it.
        setTaskStateListener(listener?.let { l -> { state, task -> l(state, task as BabyPredictTask) } })
    }

    override fun createServerTask(imageUrls: List<String>, input: AiTaskInput) {
        // The throw reaches onInputsReady, which reports it as CREATE_FAILED.
        val srv = server ?: throw IllegalStateException("task not set up")
        // sourceUrl goes after the uploaded images, e.g. [a, b] becomes [a, b, sourceUrl].
        val urls = if (sourceUrl.isNotEmpty()) imageUrls + sourceUrl else imageUrls
        srv.requestBabyPredict(initParam.userId, initParam.signKey, urls, effectType, gender, skinColor, level)
    }

    override fun queryServerTask(taskId: String) {
        server?.requestBabyPredictResult(initParam.userId, initParam.signKey, taskId)
    }

    override fun release() {
        super.release()
        // Runs after the base release, so the task is cancelled before the server's scope is
        // stopped.
        server?.release()
    }
}
