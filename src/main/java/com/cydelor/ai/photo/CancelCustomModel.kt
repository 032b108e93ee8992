/*
 * Sends a cancel request for one task id through cancelImage2VideoTemplate on the API from
 * getApi(), and passes the outcome to the shared callback instead of returning it. Each call takes
 * the current time in seconds and signs the key joined with that value. It sends both, with the
 * token, version code and app key, in the same argument order the other request functions in this
 * package use.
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

internal suspend fun AiPhotoServer.cancelCustomModel(
    signKey: String, taskId: String, token: String,context: Context
) {
    runCatching {
        // Whole seconds by integer division, so 12,345,678 ms becomes 12,345.
        val timestamp = System.currentTimeMillis() / 1000
        // The signed input is the key followed by the decimal seconds, so key "k" at second 12345
        // signs "k12345".
        val sign: String = SignUtil.sign(signKey + timestamp)
        val paramsObject = JSONObject()
        try {
            paramsObject.put("taskId", taskId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val postBody: RequestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            paramsObject.toString()
        )
        getApi().cancelImage2VideoTemplate(token, timestamp.toString(), AiFace.cp ?: context.packageName, versionCode.toString(), appKey, sign, true, postBody)
    }.onSuccess { response ->
        Log.d("AiPhotoServer", "cancelCustomModel onResponse : $response,body:" + response.body())
        callback?.onCancelCustomModelResponse(response)
    }.onFailure { throwable ->
        if (throwable is CancellationException) throw throwable
        Log.d("AiPhotoServer", "cancelCustomModel onFailure : $throwable")
        callback?.onCancelCustomModelFailure(throwable)
    }
}
