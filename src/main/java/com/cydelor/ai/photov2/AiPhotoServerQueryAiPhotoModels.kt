/*
 * Looks up models by a single loraId: it signs the secret with the current time in seconds, posts
 * {"loraId": ...} through apiService.queryAiPhotoModels, and passes the response or the error to
 * the AiPhotoListener callbacks. Cancellation is rethrown rather than reported, so the coroutine
 * can still be cancelled.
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

suspend fun AiPhotoServer.queryAiPhotoModels(
    secret: String, loraId: String, appId: String, context: Context,
) {
    kotlin.runCatching {
        // Seconds, not milliseconds. This one value is hashed into sign and sent as the timestamp
        // argument, so the two always match.
        val currentTime = System.currentTimeMillis() / 1000
        val sign = SignUtils.md5(StringBuilder().apply {
            append(secret)
            append(currentTime)
        }.toString())
        val body = JSONObject()
        try {
            // loraId is sent as given, even when empty.
            body.put("loraId", loraId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d("AiPhotoServer", "requestAiPhotoResult paramsObject :$body")
        val requestBody =
            RequestBody.create("application/json".toMediaTypeOrNull(), body.toString())
        var cp: String? = AiFace.cp
        // Only null falls back to the package name.
        if (cp == null) {
            cp = context.packageName
        }

        apiService.queryAiPhotoModels(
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
        (listener as? AiPhotoListener)?.onQueryAiPhotoModels(response)
    }.onFailure { throwable ->
        if (throwable is CancellationException) throw throwable
        Log.d("AiPhotoServer", "requestAiPhotoResult onFailure : $throwable")
        (listener as? AiPhotoListener)?.onQueryAiPhotoModelsFailure(throwable)
    }
}
