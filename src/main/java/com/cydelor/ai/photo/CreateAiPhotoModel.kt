/*
 * Builds a JSON body holding a level, a list of image URLs, a roop image and a device token. It
 * sends the body through createAiPhotoModel on the API from getApi() and reports the result only
 * through the callback's create-model response and failure hooks. The signature covers the sign
 * key plus the current second, and that same second goes out beside it. Nothing is returned, so a
 * caller sees the outcome only when callback is set.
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

internal suspend fun AiPhotoServer.createAiPhotoModel(
    sign_key: String, imageUrls: List<String>, level: Int, roopImage: String, deviceToken: String
    , token: String ,  context: Context
) {
    runCatching {
        val startTime = System.currentTimeMillis()
        val timestamp = System.currentTimeMillis() / 1000
        val sign: String = SignUtil.sign(sign_key + timestamp)
        val paramsObject = JSONObject()
        val array = JSONArray()
        try {
            // URLs keep their list order, and an empty list yields "imageUrls":[].
            for (imageUrl in imageUrls ){
                array.put(imageUrl)
            }
            paramsObject.put("level", level)
            paramsObject.put("imageUrls", array)
            paramsObject.put("roopImage", roopImage)
            paramsObject.put("deviceToken", deviceToken)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d("AiPhotoServer", "requestAiPhoto paramsObject :$paramsObject")
        val postBody: RequestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            paramsObject.toString()
        )
        // When AiFace.cp is null, the app's package name is sent in that position.
        getApi().createAiPhotoModel(token, timestamp.toString(), AiFace.cp ?: context.packageName, versionCode.toString(), appKey, sign, true, postBody)
    }.onSuccess { response ->
        Log.d("AiPhotoServer", "requestAiPhoto onResponse : $response,body:" + response.body())
        callback?.onCreateAiPhotoModelResponse(response)
    }.onFailure { throwable ->
        if (throwable is CancellationException) throw throwable
        Log.d("AiPhotoServer", "requestAiPhoto onFailure : $throwable")
        callback?.onCreateAiPhotoModelFailure(throwable)
    }
}
