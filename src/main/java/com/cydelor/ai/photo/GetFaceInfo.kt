/*
 * Posts a list of image URLs to getFaceInfo on the API from getApi() and delivers the reply or
 * error to the callback's face-info hooks rather than returning it. The request is signed over the
 * key plus the current second, and that second is sent with it. The body carries only the
 * imageUrls array.
 */
package com.cydelor.ai.photo

import aiface.AiFace
import android.content.Context
import android.util.Log
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import signing.SignUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun AiPhotoServer.getFaceInfo(
    signKey: String,
    imageUrls: List<String>,
    token: String,
    context: Context
) {
    runCatching {
        val timestamp = System.currentTimeMillis() / 1000
        val sign: String = SignUtil.sign(signKey + timestamp)
        val paramsObject = JSONObject()
        val array = JSONArray()
        // Filling the array and putting it share one try, so a throw leaves imageUrls unset and
        // "{}" is posted.
        try {
            for (url in imageUrls) {
                array.put(url)
            }
            paramsObject.put("imageUrls", array)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        Log.d("AiPhotoServer", "getFaceInfo paramsObject :$paramsObject")
        val postBody: RequestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            paramsObject.toString()
        )

        // When AiFace.cp is null the package name is sent instead.
        getApi().getFaceInfo(token, timestamp.toString(), AiFace.cp ?: context.packageName, versionCode.toString(), appKey, sign, true, postBody)
    }.onSuccess { response ->
        Log.d("AiPhotoServer", "requestAiPhotoResult onResponse : $response,body:" + response.body())
        callback?.onGetFaceInfoResponse(response)
    }.onFailure { throwable ->
        if (throwable is CancellationException) throw throwable
        Log.d("AiPhotoServer", "requestAiPhotoResult onFailure : $throwable")
        callback?.onGetFaceInfoFailure(throwable)
    }
}
