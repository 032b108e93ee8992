/*
 * Asks queryAiPhotoModels on the API from getApi() about one loraId and passes the reply to the
 * callback's query-models hooks. Each call takes the current second and signs the key followed by
 * that value. It then sends the stamp, the signature, the token, the version code and the app key
 * with a JSON body holding only loraId.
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

internal suspend fun AiPhotoServer.queryAiPhotoModels(
    signKey: String,
    loraId: String,
    token: String,
    context: Context
) {
    // Any exception other than cancellation is passed to onFailure; the caller gets no return
    // value.
    runCatching {
        // Seconds, not milliseconds: 5,500 ms becomes 5.
        val timestamp = System.currentTimeMillis() / 1000
        val sign: String = SignUtil.sign(signKey + timestamp)
        val paramsObject = JSONObject()
        // A JSONException is printed only, so an empty body can still be sent.
        try {
            paramsObject.put("loraId", loraId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d("AiPhotoServer", "requestAiPhotoResult paramsObject :$paramsObject")
        val postBody: RequestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            paramsObject.toString()
        )

        // A null AiFace.cp is replaced by context.packageName.
        getApi().queryAiPhotoModels(token, timestamp.toString(), AiFace.cp ?: context.packageName, versionCode.toString(), appKey, sign, true, postBody)
    }.onSuccess { response ->
        Log.d("AiPhotoServer", "requestAiPhotoResult onResponse : $response,body:" + response.body())
        callback?.onQueryAiPhotoModelsResponse(response)
    }.onFailure { throwable ->
        if (throwable is CancellationException) throw throwable
        Log.d("AiPhotoServer", "requestAiPhotoResult onFailure : $throwable")
        callback?.onQueryAiPhotoModelsFailure(throwable)
    }
}
