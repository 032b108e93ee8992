/*
 * Builds a one-key JSON body {"jobId": ...}, signs it as md5 of the secret followed by the current
 * seconds, and posts it through apiService.queryAiPhotoTask. The same seconds value is sent as the
 * timestamp argument. The cp value falls back to the package name when AiFace.cp is null.
 */
package com.cydelor.ai.photov2

import android.content.Context
import android.util.Log
import aiface.AiFace
import signing.SignUtil as SignUtils
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.cancellation.CancellationException
import okhttp3.MediaType.Companion.toMediaTypeOrNull

/**
 * Queries one task by jobId. Any throwable other than cancellation, from signing through the call,
 * reaches onQueryAiPhotoTaskFailure.
 */
suspend fun AiPhotoServer.queryAiPhotoTask(
    secret: String, jobId: String, appId: String, context: Context,
) {
    kotlin.runCatching {
        val currentTime = System.currentTimeMillis() / 1000
        // For secret "k" at currentTime 42 the hashed string is "k42".
        val sign = SignUtils.md5(StringBuilder().apply {
            append(secret)
            append(currentTime)
        }.toString())
        val body = JSONObject()
        try {
            body.put("jobId", jobId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d("AiPhotoServer", "requestAiPhotoResult paramsObject :$body")
        val requestBody =
            RequestBody.create("application/json".toMediaTypeOrNull(), body.toString())
        var cp: String? = AiFace.cp
        // An empty AiFace.cp is kept; only null is replaced.
        if (cp == null) {
            cp = context.packageName
        }

        // The returned response goes to onQueryAiPhotoTask unchanged. A throw from that callback
        // is not caught by runCatching and reaches the caller.
        apiService.queryAiPhotoTask(
            appId,
            currentTime.toString(),
            cp,
            version.toString(),
            appKey,
            sign,
            true,
            requestBody
        )
    }.onSuccess { response ->
        Log.d("AiPhotoServer", "requestAiPhotoResult onResponse : $response,body:${response.body()}")
        (listener as? AiPhotoListener)?.onQueryAiPhotoTask(response)
    }.onFailure { throwable ->
        if (throwable is CancellationException) throw throwable
        Log.d("AiPhotoServer", "requestAiPhotoResult onFailure : $throwable")
        (listener as? AiPhotoListener)?.onQueryAiPhotoTaskFailure(throwable)
    }
}
