/*
 * Sends a signed request to create a model from a list of image URLs plus a level, roop image,
 * device token and gender, then reports the outcome to the listener if it is an AiPhotoListener.
 * Signing, building the JSON body and the apiService call all run inside one runCatching block.
 * Any throw from them goes to onCreateAiPhotoModelFailure, except a CancellationException, which
 * is rethrown so coroutine cancellation still reaches the caller. The function returns nothing, so
 * results arrive only through the listener callbacks.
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

suspend fun AiPhotoServer.createAiPhotoModel(
    secret: String, imageUrls: List<String>, level: Int, roopImage: String,
    deviceToken: String, gender: String, appId: String, context: Context,
) {
    kotlin.runCatching {
        val currentTime = System.currentTimeMillis() / 1000
        // The md5 input is the secret followed by the decimal seconds, so secret "k" at
        // currentTime 42 hashes "k42". The same currentTime is also sent as the timestamp
        // argument, so both must come from this single read.
        val sign = SignUtils.md5(StringBuilder().apply {
            append(secret)
            append(currentTime)
        }.toString())
        val paramsObject = JSONObject()
        val urlsArray = JSONArray()
        // All five puts share one try, so a JSONException is only printed and the request still
        // goes out without the keys that come after the failing put.
        try {
            for (url in imageUrls) {
                urlsArray.put(url)
            }
            paramsObject.put("level", level)
            paramsObject.put("imageUrls", urlsArray)
            paramsObject.put("roopImage", roopImage)
            paramsObject.put("deviceToken", deviceToken)
            paramsObject.put("gender", gender)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d("AiPhotoServer", "requestAiPhoto paramsObject :$paramsObject")
        val requestBody =
            RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())
        var cp: String? = AiFace.cp
        // Only null falls back to the package name; an empty AiFace.cp is sent as it is.
        if (cp == null) {
            cp = context.packageName
        }
        apiService.createAiPhotoModel(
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
        Log.d("AiPhotoServer", "requestAiPhoto onResponse : $response,body:${response.body()}")
        (listener as? AiPhotoListener)?.onCreateAiPhotoModel(response)
    }.onFailure { throwable ->
        if (throwable is CancellationException) throw throwable
        Log.d("AiPhotoServer", "requestAiPhoto onFailure : $throwable")
        (listener as? AiPhotoListener)?.onCreateAiPhotoModelFailure(throwable)
    }
}
