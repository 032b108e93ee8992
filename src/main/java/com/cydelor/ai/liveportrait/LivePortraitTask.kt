/*
 * Runs a live portrait job through two signed JSON POSTs: createServerTask sends the uploaded
 * URLs, model ids and level, and queryServerTask sends the task id. Both go through post, which
 * launches a coroutine on the server's scope, maps HTTP, envelope and missing-data failures to
 * onServerError, and hands good data to a handler for each call. setup must be called first, or
 * post throws.
 */
package com.cydelor.ai.liveportrait

import android.content.Context
import com.cydelor.ai.base.AiFaceServer
import com.cydelor.ai.base.AiFaceTask
import com.cydelor.ai.base.AiTaskInput
import com.cydelor.ai.constants.AiErrorCode
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Response

/**
 * One live portrait video (livePortraitCreate): the portrait is uploaded, the job is created for
 * the template's model ids, polled with livePortraitQuery until done, and its video downloaded.
 */
class LivePortraitTask(context: Context) : AiFaceTask(context) {
    private var server: AiFaceServer? = null

    fun setup(server: AiFaceServer) {
        this.server = server
    }

    override fun defaultExtension(): String = "mp4"

    /**
     * HTTP errors report the status code and envelope errors the server's code; failCode is used
     * only for missing data and thrown exceptions.
     */
    private fun post(body: JSONObject, call: suspend (AiFaceServer, String, String, okhttp3.RequestBody) -> Response<LivePortraitResponse>,
                     onData: (com.cydelor.ai.base.AiTaskData) -> Unit, failCode: Int) {
        val srv = server ?: throw IllegalStateException("task not set up")
        srv.getScope().launch {
            runCatching {
                // Signing happens inside runCatching, so a signing error also reaches onFailure
                // with failCode.
                val (ts, sign) = srv.signNow(initParam.signKey)
                call(srv, ts.toString(), sign, body.toString().toRequestBody("application/json".toMediaTypeOrNull()))
            }.onSuccess { response ->
                val reply = response.body()
                val data = reply?.d
                when {
                    !response.isSuccessful || reply == null -> onServerError(response.code(), "HTTP ${response.code()}")
                    !reply.isSuccess() -> onServerError(reply.c, reply.m)
                    data == null -> onServerError(failCode, reply.m ?: "no data")
                    else -> onData(data)
                }
            }.onFailure { onServerError(failCode, it.message) }
        }
    }

    override fun createServerTask(imageUrls: List<String>, input: AiTaskInput) {
        val body = JSONObject()
        body.put("imageUrls", JSONArray(imageUrls))
        // The input's model ids win unless the list is empty.
        body.put("modelIds", JSONArray(input.modelIds.ifEmpty { initParam.modelIds }))
        body.put("level", initParam.level)
        // Style params are written last, so a key named imageUrls, modelIds or level replaces the
        // value set above.
        input.styleParams?.forEach { (k, v) -> body.put(k, v) }
        post(body, { s, ts, sign, b ->
            s.getApi().createLivePortrait(initParam.userId, ts, s.channel(), s.version.toString(), s.platform, sign, true, b)
        }, { data ->
            val id = data.id()
            if (id.isNullOrEmpty()) onServerError(AiErrorCode.CREATE_FAILED, "no task id") else onServerTaskCreated(id)
        }, AiErrorCode.CREATE_FAILED)
    }

    override fun queryServerTask(taskId: String) {
        // Each poll launches a new coroutine whose body holds only the task id.
        post(JSONObject().put("taskId", taskId), { s, ts, sign, b ->
            s.getApi().queryLivePortrait(initParam.userId, ts, s.channel(), s.version.toString(), s.platform, sign, true, b)
        }, { data -> onServerTaskResult(data) }, AiErrorCode.QUERY_FAILED)
    }
}
