/*
 * Builds a signed JSON body holding the image URLs and posts it through apiService.getFaceInfo.
 * The timestamp in seconds is read once and used both for the md5 signature and as the timestamp
 * argument. The cp value comes from AiFace.cp, or from the package name when that is null.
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

/**
 * Posts image URLs for face info. The response or any thrown error other than cancellation is
 * delivered only through the AiPhotoListener callbacks.
 */
suspend fun AiPhotoServer.getFaceInfo(
    secret: String,
    imageUrls: List<String>,
    appId: String,
    context: Context,
) {
    kotlin.runCatching {
        val currentTime = System.currentTimeMillis() / 1000
        val sign = SignUtils.md5(StringBuilder().apply {
            append(secret)
            append(currentTime)
        }.toString())
        val body = JSONObject()
        val urlsArray = JSONArray()
        // The loop and the put share one try. A JSONException is only printed, and the body is
        // sent as built so far, possibly without "imageUrls".
        try {
            for (i in imageUrls) {
                urlsArray.put(i)
            }
            body.put("imageUrls", urlsArray)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d("AiPhotoServer", "getFaceInfo paramsObject :$body")
        val requestBody =
            RequestBody.create("application/json".toMediaTypeOrNull(), body.toString())
        var cp: String? = AiFace.cp
        // An empty AiFace.cp is not null, so it is sent as it is.
        if (cp == null) {
            cp = context.packageName
        }
        // onSuccess receives whatever this call returns, without further checks. A throw from the
        // listener inside onSuccess or onFailure is outside runCatching and reaches the caller.
        apiService.getFaceInfo(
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
        Log.d("AiPhotoServer", "requestAiPhotoResult onResponse : $response,body:${response.body()}")
        (listener as? AiPhotoListener)?.onGetFaceInfo(response)
    }.onFailure { throwable ->
        if (throwable is CancellationException) throw throwable
        Log.d("AiPhotoServer", "requestAiPhotoResult onFailure : $throwable")
        (listener as? AiPhotoListener)?.onGetFaceInfoFailure(throwable)

    }
}
