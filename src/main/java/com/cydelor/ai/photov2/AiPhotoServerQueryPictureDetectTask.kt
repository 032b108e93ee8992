/*
 * Queries a picture-detect task by taskId with a signed {"taskId": ...} body posted through
 * apiService.queryPictureDetectTask. The response goes to onQueryPictureDetectTask and errors go
 * to onQueryPictureDetectTaskFailure, while cancellation is rethrown to the caller.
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

suspend fun AiPhotoServer.queryPictureDetectTask(
    secret: String,
    taskId: String,
    appId: String,
    context: Context,
) {
    kotlin.runCatching {
        val currentTime = System.currentTimeMillis() / 1000
        // The secret followed by the seconds, so "k" at 42 hashes "k42". The same currentTime is
        // passed as the timestamp argument.
        val sign = SignUtils.md5("$secret$currentTime")
        val body = JSONObject()
        try {
            body.put("taskId", taskId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d("AiPhotoServer", "queryPictureDetectTask paramsObject :$body")
        val requestBody = RequestBody.create("application/json".toMediaTypeOrNull(), body.toString())
        var cp: String? = AiFace.cp
        // An empty AiFace.cp is kept; only null is replaced.
        if (cp == null) {
            cp = context.packageName
        }
        // onSuccess passes this response on unchanged. A throw from the listener callback escapes
        // to the caller.
        apiService.queryPictureDetectTask(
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
        Log.d("AiPhotoServer", "queryPictureDetectTask onResponse : $response,body:${response.body()}")
        (listener as? AiPhotoListener)?.onQueryPictureDetectTask(response)
    }.onFailure { throwable ->
        if (throwable is CancellationException) throw throwable
        Log.d("AiPhotoServer", "queryPictureDetectTask onFailure : $throwable")
        (listener as? AiPhotoListener)?.onQueryPictureDetectTaskFailure(throwable)

    }
}
