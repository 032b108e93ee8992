/*
 * Cancels one customize task, sending the job id and a caller-supplied reason as a JSON body with
 * the same signed header arguments as the other requests, and reports the result through the
 * callback.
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

internal suspend fun AIGCServer.cancelAiCustomize(signKey: String, taskId: String, reason: String, accessKey: String, context: Context): Unit {

    runCatching {
        val curSec: Long = System.currentTimeMillis() / 1000
        val sign = SignUtil.sign(signKey + curSec)
        // paramsObject 生成请求的json
        val paramsObject = JSONObject()
        try {
            paramsObject.put("jobId", taskId)
            // Unlike the style-task cancel, the body also carries reason, e.g.
            // {"jobId":"t1","reason":"x"}.
            paramsObject.put("reason", reason)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val body = paramsObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

        service.cancelAiCustomizeTask(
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
        // The log text and the callback methods are the same ones the style-task cancel uses, so a
        // listener cannot tell the two cancels apart by which method fires.
        Log.d("AIGCServer", "cancelAIGC onResponse : $it,body:${it.body()}")
        getCallback()?.onCancelAigcResponse(it)
    }.onFailure {
        Log.d("AIGCServer", "cancelAIGC onFailure : $it")
        getCallback()?.onCancelAigcFailure(it)
    }
}
