/*
 * Posts a list of image URLs to createPictureDetectTask on the API from getApi() and hands the
 * reply to the callback's picture-detect hooks. Like the other requests here, it signs the key
 * concatenated with the current second and sends that second with the signature, the token, the
 * version code and the app key. queryPictureDetectTask is the companion call that sends a taskId
 * to queryPictureDetectTask.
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

internal suspend fun AiPhotoServer.createPictureDetectTask(
    signKey: String,
    imageUrls: List<String>,
    token: String,
    context: Context
) {
    // Exceptions from signing, from building the body or from the call itself, other than
    // cancellation, all go to onFailure rather than to the caller.
    runCatching {
        val startTime = System.currentTimeMillis()
        // Integer division drops the milliseconds: 9,999 ms gives 9.
        val timestamp = System.currentTimeMillis() / 1000
        val sign: String = SignUtil.sign(signKey + timestamp)
        val paramsObject = JSONObject()
        val array = JSONArray()
        // The array follows list order, and an empty list sends "imageUrls":[].
        for (url in imageUrls) {
            array.put(url)
        }
        // If the put throws, the error is only printed and an empty object is posted.
        try {
            paramsObject.put("imageUrls", array)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d("AiPhotoServer", "createPictureDetectTask paramsObject :$paramsObject")
        val postBody: RequestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            paramsObject.toString()
        )
        // A null AiFace.cp is replaced by the app's package name.
        getApi().createPictureDetectTask(token, timestamp.toString(),  AiFace.cp ?: context.packageName,  versionCode.toString(), appKey, sign, true, postBody)
    }.onSuccess { response ->
        Log.d("AiPhotoServer", "createPictureDetectTask onResponse : $response,body:" + response.body())
        callback?.onCreatePictureDetectTaskResponse(response)
    }.onFailure { throwable ->
        if (throwable is CancellationException) throw throwable
        Log.d("AiPhotoServer", "createPictureDetectTask onFailure : $throwable")
        callback?.onCreatePictureDetectTaskFailure(throwable)
    }
}
