/*
 * Polls a face-key task by taskId: it posts a signed {"taskId": ...} body through
 * apiService.queryFaceKeyTaskV2 and passes the response, or any error other than cancellation, to
 * the AiPhotoListener callbacks. The seconds value read once feeds both the signature and the
 * timestamp argument.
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

suspend fun AiPhotoServer.queryFaceKeyTask(
    secret: String, taskId: String, appId: String, context: Context,
) {

    kotlin.runCatching {
        val currentTime = System.currentTimeMillis() / 1000
        // The md5 input is the secret, then the seconds. For example, "k" and 42 give "k42".
        val sign = SignUtils.md5("$secret$currentTime")
        val body = JSONObject()
        try {
            // A JSONException is only printed, and the request is still sent.
            body.put("taskId", taskId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d("AiPhotoServer", "requestFaceKeyResult paramsObject :$body")
        val requestBody =
            RequestBody.create("application/json".toMediaTypeOrNull(), body.toString())
        var cp: String? = AiFace.cp
        // Only null falls back to the package name.
        if (cp == null) {
            cp = context.packageName
        }

        apiService.queryFaceKeyTaskV2(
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
        Log.d("AiPhotoServer", "requestFaceKeyResult onResponse : $response,body:${response.body()}")
        (listener as? AiPhotoListener)?.onQueryFaceKeyTask(response)
    }.onFailure { throwable ->
        if (throwable is CancellationException) throw throwable
        Log.d("AiPhotoServer", "requestFaceKeyResult onFailure : $throwable")
        (listener as? AiPhotoListener)?.onQueryFaceKeyTaskFailure(throwable)
    }
}
