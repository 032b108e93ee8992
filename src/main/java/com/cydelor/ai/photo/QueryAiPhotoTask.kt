/*
 * Polls one job by posting its jobId to queryAiPhotoTask on the API from getApi(), and reports the
 * reply through the callback's query-task hooks. The key joined with the current second is signed,
 * and that second is sent with the signature, token, version code and app key. No value is
 * returned to the caller.
 */
package com.cydelor.ai.photo

import aiface.AiFace
import android.content.Context
import android.util.Log
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject
import signing.SignUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun AiPhotoServer.queryAiPhotoTask(
    signKey: String,
    jobId: String,
    token: String,
    context: Context
) {
    runCatching {
        val timestamp = System.currentTimeMillis() / 1000
        // With key "k" at second 42, the signed input is "k42".
        val sign: String = SignUtil.sign(signKey + timestamp)
        val paramsObject = JSONObject()
        // If the put throws, the error is printed and "{}" is posted.
        try {
            paramsObject.put("jobId", jobId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d("AiPhotoServer", "requestAiPhotoResult paramsObject :$paramsObject")
        val postBody: RequestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            paramsObject.toString()
        )

        // A null AiFace.cp falls back to the package name.
        getApi().queryAiPhotoTask(token, timestamp.toString(), AiFace.cp ?: context.packageName, versionCode.toString(), appKey, sign, true, postBody)
    }.onSuccess { response ->
        Log.d("AiPhotoServer", "requestAiPhotoResult onResponse : $response,body:" + response.body())
        callback?.onQueryAiPhotoTaskResponse(response)
    }.onFailure { throwable ->
        if (throwable is CancellationException) throw throwable
        Log.d("AiPhotoServer", "requestAiPhotoResult onFailure : $throwable")
        callback?.onQueryAiPhotoTaskFailure(throwable)
    }
}
