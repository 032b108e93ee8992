/*
 * Cancels one style task on the server: the job id goes into a JSON body, a signature is made from
 * signKey and the current Unix second, and the service call's response or thrown error is handed
 * to the cancel callbacks.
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

internal suspend fun AIGCServer.cancelAIGC(signKey: String, taskId: String, accessKey: String, context: Context): Unit {

   runCatching {
        val curSec: Long = System.currentTimeMillis() / 1000
        // The signature input is signKey plus curSec as text; the same curSec is sent as the
        // timestamp argument, so both come from this one clock reading.
        val sign = SignUtil.sign(signKey + curSec)
        // paramsObject 生成请求的json
        val paramsObject = JSONObject()
        try {
            paramsObject.put("jobId", taskId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val body = paramsObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

        // AiFace.cp is sent when it is set, otherwise the app's package name.
        service.cancelAiStyleTask(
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
       // If no callback is registered, the response is only logged.
       Log.d("AIGCServer", "cancelAIGC onResponse : $it,body:${it.body()}")
       getCallback()?.onCancelAigcResponse(it)
   }.onFailure {
       Log.d("AIGCServer", "cancelAIGC onFailure : $it")
       getCallback()?.onCancelAigcFailure(it)
   }
}
