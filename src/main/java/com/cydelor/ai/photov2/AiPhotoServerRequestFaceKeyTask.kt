/*
 * Starts a face-key task: it signs the secret with the current seconds and builds a body holding
 * the image URLs under "images" plus any caller params. The body is posted through
 * apiService.createFaceKeyTaskV2, and the response or error goes to the AiPhotoListener callbacks.
 * Cancellation is rethrown rather than reported.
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
import java.util.HashMap
import kotlin.coroutines.cancellation.CancellationException
import okhttp3.MediaType.Companion.toMediaTypeOrNull

suspend fun AiPhotoServer.requestFaceKeyTask(
     secret: String,
     imageUrls: List<String>,
     params: HashMap<String, String>?,
     appId: String,
     context: Context, ) {
    kotlin.runCatching {
        val currentTime = System.currentTimeMillis() / 1000
        // For secret "k" at currentTime 42 the md5 input is "k42".
        val sign = SignUtils.md5(StringBuilder().apply {
            append(secret)
            append(currentTime)
        }.toString())
        val body = JSONObject()
        val urlsArray = JSONArray()
        try {
            for (url in imageUrls) {
                urlsArray.put(url)
            }
            // "images" is put before params, so a params entry named "images" replaces the URL
            // array with its string value. For example, params {"images": "x"} sends "images":
            // "x".
            body.put("images", urlsArray)
            // 添加公区参数
            if (params != null && params.size > 0) {
                // A null or empty map skips this block. The inner catch stops the remaining
                // entries but keeps "images" and anything already put.
                try {
                    for ((key, value) in params) {
                        body.put(key, value)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        } catch (e: JSONException) {
            // A JSONException here is only printed, and the request is still sent with the body
            // built so far.
            e.printStackTrace()
        }
        Log.d("AiPhotoServer", "requestFaceKeyTask paramsObject :$body")
        val requestBody =
            RequestBody.create("application/json".toMediaTypeOrNull(), body.toString())
        var cp: String? = AiFace.cp
        // Only null falls back to the package name.
        if (cp == null) {
            cp = context.packageName
        }

        apiService.createFaceKeyTaskV2(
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

        Log.d("AiPhotoServer", "requestFaceKeyTask onResponse : $response,body:${response.body()}")
        (listener as? AiPhotoListener)?.onRequestFaceKeyTask(response)
    }.onFailure { throwable ->
        if (throwable is CancellationException) throw throwable
        Log.d("AiPhotoServer", "requestFaceKeyTask onFailure : $throwable")
        (listener as? AiPhotoListener)?.onRequestFaceKeyTaskFailure(throwable)

    }
}
