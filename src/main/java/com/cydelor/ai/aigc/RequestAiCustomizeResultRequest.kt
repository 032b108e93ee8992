/*
 * Polls the result of a customize task by job id, mirroring the style-task query but calling the
 * customize query endpoint, and reports through the same result callbacks.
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

internal suspend fun AIGCServer.requestAiCustomizeResult(signKey: String, taskId: String, accessKey: String, context: Context): Unit {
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

        // The log text names requestAIGCResult here too, so logs alone do not show which query
        // ran.
        Log.d("AIGCServer", "requestAIGCResult paramsObject :$paramsObject")

        val body = paramsObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

        service.queryAiCustomizeTask(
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
        Log.d("AIGCServer", "requestAIGCResult onResponse : $it,body:${it.body()}")
        // Style and customize results both arrive at onAigcResultResponse, so a listener polling
        // both must tell them apart by their content.
        getCallback()?.onAigcResultResponse(it)
    }.onFailure {
        Log.d("AIGCServer", "requestAIGCResult onFailure : $it")
        getCallback()?.onAigcResultFailure(it)
    }
}
