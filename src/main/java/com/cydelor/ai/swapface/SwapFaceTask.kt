package com.cydelor.ai.swapface

import android.content.Context
import android.util.Log
import com.cydelor.ai.base.AiFaceTask
import com.cydelor.ai.base.AiTaskInput
import com.cydelor.ai.base.AigcApiService
import com.cydelor.ai.base.AiFaceServer
import com.cydelor.ai.constants.AiErrorCode
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * One face swap (createSwapFace): the inputs are uploaded, the swap is requested for the model
 * ids, and the server answers the swapped image at once (no polling); it is then downloaded.
 * The reply's result and mask URLs stay in [swapFaceUrl]; the downloaded file reaches the
 * listeners through onExportComplete (once).
 */
class SwapFaceTask(context: Context) : AiFaceTask(context) {
    private var server: AiFaceServer? = null
    /** The URLs of the last swap reply. */
    var swapFaceUrl: SwapFaceUrl = SwapFaceUrl()
        private set

    fun setup(server: AiFaceServer) {
        this.server = server
    }

    override fun createServerTask(imageUrls: List<String>, input: AiTaskInput) {
        val srv = server ?: throw IllegalStateException("task not set up")
        srv.getScope().launch {
            runCatching {
                val (ts, sign) = srv.signNow(initParam.signKey)
                val body = JSONObject()
                body.put("imageUrls", JSONArray(imageUrls))
                val models = input.modelIds.ifEmpty { initParam.modelIds }
                body.put("modelIds", JSONArray(models))
                body.put("level", initParam.level)
                input.styleParams?.forEach { (k, v) -> body.put(k, v) }
                srv.getApi().createSwapFace(
                    initParam.userId, ts.toString(), srv.channel(), srv.version.toString(), srv.platform, sign, true,
                    body.toString().toRequestBody("application/json".toMediaTypeOrNull())
                )
            }.onSuccess { response ->
                val reply = response.body()
                val data = reply?.d
                when {
                    !response.isSuccessful || reply == null -> onServerError(response.code(), "swap failed: HTTP ${response.code()}")
                    !reply.isSuccess() -> onServerError(reply.c, reply.m)
                    data == null -> onServerError(AiErrorCode.NO_RESULT, reply.m ?: "no result")
                    else -> {
                        taskId = data.id() ?: taskId
                        swapFaceUrl = SwapFaceUrl(data.result(), data.maskUrl)
                        // The reply is the finished swap: mark it done for the result step.
                        data.status = com.cydelor.ai.base.AiTaskData.STATUS_DONE
                        onServerTaskResult(data)
                    }
                }
            }.onFailure {
                if (it is CancellationException) throw it
                Log.d(TAG, "createSwapFace onFailure: $it")
                onServerError(AiErrorCode.CREATE_FAILED, it.message)
            }
        }
    }

    /** The swap answers at once; there is nothing to poll. */
    override fun queryServerTask(taskId: String) {}

    companion object {
        private const val TAG = "SwapFaceTask"
    }
}
