/*
 * Polls one face-key task by posting its taskId to queryFaceKeyTask on the API from getApi(). It
 * is the read side of requestFaceKeyTask, which starts such tasks through createFaceKeyTask. The
 * request is signed over the key joined with the current second, and the reply or error goes to
 * the callback's query-face-key hooks.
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

internal suspend fun AiPhotoServer.queryFaceKeyTask(
    signKey: String,
    taskId: String,
     token: String,
     context: Context
) {
    runCatching {
        val timestamp = System.currentTimeMillis() / 1000
        // The same seconds value feeds the signature and the stamp argument, so the two always
        // match.
        val sign: String = SignUtil.sign(signKey + timestamp)
        val paramsObject = JSONObject()
        // A JSONException is printed only, and the call proceeds with an empty body.
        try {
            paramsObject.put("taskId", taskId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d("AiPhotoServer", "requestFaceKeyResult paramsObject :$paramsObject")
        val postBody: RequestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            paramsObject.toString()
        )

        // A null AiFace.cp falls back to the package name.
        getApi().queryFaceKeyTask( token, timestamp.toString(), AiFace.cp ?: context.packageName, versionCode.toString(), appKey, sign, true, postBody)
    }.onSuccess { response ->
        Log.d("AiPhotoServer", "requestFaceKeyResult onResponse : $response,body:" + response.body())
        callback?.onQueryFaceKeyTaskResponse(response)
    }.onFailure { throwable ->
        if (throwable is CancellationException) throw throwable
        Log.d("AiPhotoServer", "requestFaceKeyResult onFailure : $throwable")
        callback?.onQueryFaceKeyTaskFailure(throwable)
    }
}
