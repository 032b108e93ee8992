/*
 * Submits a level, a video URL and a device token to createImage2VideoTemplate on the API from
 * getApi(), signed over the key and the current second. The reply, or any error other than
 * cancellation, goes to the callback's create-custom-model hooks. The cancel and query functions
 * in this package send a taskId to the matching cancel and query template calls.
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

internal suspend fun AiPhotoServer.createCustomModel(
    signKey: String,
    level: Int,
    videoUrl: String,
    deviceToken: String,
    token: String,
    context: Context
) {
    runCatching {
        val timestamp = System.currentTimeMillis() / 1000
        val sign: String = SignUtil.sign(signKey + timestamp)
        val paramsObject = JSONObject()
        try {
            // level is put as a JSON number rather than a string, so 3 is sent as 3, not "3".
            paramsObject.put("level", level)
            paramsObject.put("videoUrl", videoUrl)
            paramsObject.put("deviceToken", deviceToken)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d("AiPhotoServer", "createCustomModel paramsObject :$paramsObject")
        val postBody: RequestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            paramsObject.toString()
        )
        // The seconds value sent here is the same one that was signed, so the sent stamp and the
        // signed input always agree.
        getApi().createImage2VideoTemplate(token, timestamp.toString(), AiFace.cp ?: context.packageName, versionCode.toString(), appKey, sign, true, postBody)
    }.onSuccess { response ->
        Log.d("AiPhotoServer", "createCustomModel onResponse : $response,body:" + response.body())
        callback?.onCreateCustomModelResponse(response)
    }.onFailure { throwable ->
        if (throwable is CancellationException) throw throwable
        Log.d("AiPhotoServer", "createCustomModel onFailure : $throwable")
        callback?.onCreateCustomModelFailure(throwable)
    }
}
