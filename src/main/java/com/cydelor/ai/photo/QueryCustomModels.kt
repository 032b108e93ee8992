/*
 * Queries one template task by taskId through queryImage2VideoTemplate on the API from getApi(),
 * which reads the work started by createCustomModel's createImage2VideoTemplate call. The reply or
 * error goes to the callback's query-custom-models hooks. The request is signed over the key plus
 * the current second.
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
 * The task id is the only field in the body, and the result arrives only via callback.
 */
internal suspend fun AiPhotoServer.queryCustomModels(signKey: String, taskId: String, token: String ,  context: Context) {
    runCatching {
        // 7,999 ms gives 7 seconds, the value both signed and sent.
        val timestamp = System.currentTimeMillis() / 1000
        val sign: String = SignUtil.sign(signKey + timestamp)
        val paramsObject = JSONObject()
        try {
            paramsObject.put("taskId", taskId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d("AiPhotoServer", "queryCustomModels paramsObject :$paramsObject")
        val postBody: RequestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            paramsObject.toString()
        )

        // When AiFace.cp is null, context.packageName is sent in its place.
        getApi().queryImage2VideoTemplate(token, timestamp.toString(), AiFace.cp ?: context.packageName, versionCode.toString(), appKey, sign, true, postBody)
    }.onSuccess { response ->
        Log.d("AiPhotoServer", "queryCustomModels onResponse : $response,body:" + response.body())
        callback?.onQueryCustomModelsResponse(response)
    }.onFailure { throwable ->
        if (throwable is CancellationException) throw throwable
        Log.d("AiPhotoServer", "queryCustomModels onFailure : $throwable")
        callback?.onQueryCustomModelsFailure(throwable)
    }
}
