/*
 * Polls the result of a style task by job id: it builds the JSON body, signs it with the current
 * second, queries the service and hands the response or error to the result callbacks.
 */
package com.cydelor.ai.aigc

import aiface.AiFace
import android.content.Context
import android.util.Log
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject
import signing.SignUtil

internal suspend fun AIGCServer.requestAIGCResult(signKey: String, taskId: String, accessKey: String, context: Context): Unit {
    runCatching {
        val curSec: Long = System.currentTimeMillis() / 1000
        val sign = SignUtil.sign(signKey + curSec)

        // paramsObject 生成请求的json
        val paramsObject = JSONObject()
        try {
            paramsObject.put("jobId", taskId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The body logged here is exactly what is sent, e.g. {"jobId":"t1"}.
        Log.d("AIGCServer", "requestAIGCResult paramsObject :$paramsObject")

        val body = paramsObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

        // The header arguments are the same as in the cancel and create calls; only the endpoint
        // differs.
        service.queryAiStyleTask(
                accessKey,
                curSec.toString(),
                AiFace.cp ?: context.packageName,
                platform.toString(),
                userId,
                sign,
                true,
                body
        )
    }.onSuccess {
        // Only the raw response is passed on; nothing here reads the task status or images from
        // it.
        Log.d("AIGCServer", "requestAIGCResult onResponse : $it,body:${it.body()}")
            getCallback()?.onAigcResultResponse(it)
    }.onFailure {
        Log.d("AIGCServer", "requestAIGCResult onFailure : $it")
            getCallback()?.onAigcResultFailure(it)
    }
}
