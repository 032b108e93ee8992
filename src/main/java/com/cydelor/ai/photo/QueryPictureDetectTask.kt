/*
 * Polls one picture-detect task created by createPictureDetectTask by sending its taskId to
 * queryPictureDetectTask on the API from getApi(). The outcome reaches only the callback's
 * picture-detect query hooks. Like each request here, it signs the key plus the current second and
 * sends that second beside the signature, token, version code and app key.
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

/**
 * Sends only taskId. Any throw from building the body or from the call, other than cancellation,
 * ends in onQueryPictureDetectTaskFailure.
 */
internal suspend fun AiPhotoServer.queryPictureDetectTask(
    signKey: String,
    taskId: String,
    token: String,
    context: Context
) {
    runCatching {
        // Integer seconds: 61,250 ms becomes 61.
        val timestamp = System.currentTimeMillis() / 1000
        // With key "k" at second 61, the signed input is "k61".
        val sign: String = SignUtil.sign(signKey + timestamp)
        val paramsObject = JSONObject()
        try {
            paramsObject.put("taskId", taskId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d("AiPhotoServer", "queryPictureDetectTask paramsObject :$paramsObject")
        val postBody: RequestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            paramsObject.toString()
        )
        // When AiFace.cp is null the package name is sent instead.
        getApi().queryPictureDetectTask(token, timestamp.toString(), AiFace.cp ?: context.packageName, versionCode.toString(), appKey, sign, true, postBody)
    }.onSuccess { response ->
        Log.d("AiPhotoServer", "queryPictureDetectTask onResponse : $response,body:" + response.body())
        callback?.onQueryPictureDetectTaskResponse(response)
    }.onFailure { throwable ->
        if (throwable is CancellationException) throw throwable
        Log.d("AiPhotoServer", "queryPictureDetectTask onFailure : $throwable")
        callback?.onQueryPictureDetectTaskFailure(throwable)
    }
}
