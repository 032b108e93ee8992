/*
 * Sends a signed picture-detect request whose body holds only the image URL array, then forwards
 * the outcome to the listener if it is an AiPhotoListener. Everything up to the call runs in
 * runCatching, so errors go to onCreatePictureDetectTaskFailure instead of the caller. A
 * CancellationException is rethrown, so cancelling the coroutine still stops it.
 */
package com.cydelor.ai.photov2

import android.content.Context
import android.util.Log
import aiface.AiFace
import signing.SignUtil as SignUtils
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.cancellation.CancellationException
import okhttp3.MediaType.Companion.toMediaTypeOrNull

suspend fun AiPhotoServer.createPictureDetectTask(
    secret: String,
    imageUrls: List<String>,
    appId: String,
    context: Context,
) {
    kotlin.runCatching {
        val currentTime = System.currentTimeMillis() / 1000
        // The template builds the same input as the StringBuilder form used elsewhere: the secret,
        // then the seconds. For example, "k" and 42 give "k42".
        val sign = SignUtils.md5("$secret$currentTime")
        val body = JSONObject()
        val urlsArray = JSONArray()
        // An empty list still sends "imageUrls": [].
        for (url in imageUrls) {
            urlsArray.put(url)
        }
        try {
            body.put("imageUrls", urlsArray)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d("AiPhotoServer", "createPictureDetectTask paramsObject :$body")
        val requestBody = RequestBody.create("application/json".toMediaTypeOrNull(), body.toString())
        var cp: String? = AiFace.cp
        // Only null falls back to the package name.
        if (cp == null) {
            cp = context.packageName
        }

        apiService.createPictureDetectTask(
            appId,
            currentTime.toString(),
            cp,
            version.toString(),
            appKey,
            sign,
            true,
            requestBody
            )
    }.onSuccess { response ->
        Log.d("AiPhotoServer", "createPictureDetectTask onResponse : $response,body:${response.body()}")
        (listener as? AiPhotoListener)?.onCreatePictureDetectTask(response)

    }.onFailure { throwable ->
        if (throwable is CancellationException) throw throwable
        Log.d("AiPhotoServer", "createPictureDetectTask onFailure : $throwable")
        (listener as? AiPhotoListener)?.onCreatePictureDetectTaskFailure(throwable)

    }
}
