/*
 * Creates a customize task: the whole CustomizeParam is serialized by Gson into the JSON body,
 * signed as in the other requests, and the response or error is passed to the request callbacks.
 */
package com.cydelor.ai.aigc

import aiface.AiFace
import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.cydelor.ai.aigc.customize.CustomizeParam
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import signing.SignUtil

internal suspend fun AIGCServer.requestAIGCCustomize(signKey: String, param: CustomizeParam,
                                                    accessKey: String, context: Context): Unit {
    runCatching {
        val curSec: Long = System.currentTimeMillis() / 1000
        val sign = SignUtil.sign(signKey + curSec)

        // The body's shape is set entirely by CustomizeParam; nothing is added to it here.
        val paramsJson = Gson().toJson(param)
        Log.d("AIGCServer", "requestAIGCCustomize paramsObject :$paramsJson")

        val body: RequestBody = paramsJson.toRequestBody("application/json".toMediaTypeOrNull())

        service.createAiCustomizeTask(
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
        // Reports through the same onRequestAigc callbacks as requestAIGC, and uses its log text
        // too.
        Log.d("AIGCServer", "requestAIGC onResponse : $it,body:${it.body()}")
        getCallback()?.onRequestAigcResponse(it)
    }.onFailure {
        Log.d("AIGCServer", "requestAIGC onFailure : $it")
        getCallback()?.onRequestAigcFailure(it)
    }
}
