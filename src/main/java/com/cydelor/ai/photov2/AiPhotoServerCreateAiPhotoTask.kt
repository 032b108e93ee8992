/*
 * Sends a signed request to create a task: caller-supplied params are merged with token, loraId
 * and the image URL array, posted through apiService.createAiPhotoTaskV2, and the response is
 * handed to the AiPhotoListener callback. The timestamp, md5 signature and cp fallback follow the
 * same steps as the other request functions in this package.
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

/**
 * Sends the task request. Any throwable from signing, body building or the call, other than
 * cancellation, reaches onCreateAiPhotoTaskFailure instead of the caller.
 */
suspend fun AiPhotoServer.createAiPhotoTask(
    secret: String, imageUrls: List<String>, params: HashMap<String, String>,
    token: String, loraId: String, appId: String, context: Context
) {
    runCatching {
        val currentTime = System.currentTimeMillis() / 1000
        val sign = SignUtils.md5(StringBuilder().apply {
            append(secret)
            append(currentTime)
        }.toString())
        val paramsObject = JSONObject()
        val urlsArray = JSONArray()
        for (url in imageUrls) {
            urlsArray.put(url)
        }
        // 添加公区参数
        if (params.size > 0) {
            try {
                // An empty map skips this loop. A failing put is only printed, and the entries put
                // before it stay in the body.
                for ((key, value) in params) {
                    paramsObject.put(key, value)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        try {
            // These keys are put after params, so they overwrite any params entry of the same
            // name. For example, params {"loraId": "a"} with loraId "b" sends "b", and a params
            // key "imageUrls" is replaced by the array.
            paramsObject.put("token", token)
            paramsObject.put("loraId", loraId)
            paramsObject.put("imageUrls", urlsArray)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d("AiPhotoServer", "requestAiPhoto paramsObject :$paramsObject")
        val requestBody =
            RequestBody.create("application/json".toMediaTypeOrNull(), paramsObject.toString())
        var cp: String? = AiFace.cp
        // Only null falls back to the package name; an empty string is kept.
        if (cp == null) {
            cp = context.packageName
        }

        // Whatever this call returns becomes the onSuccess response and is passed on unchanged. A
        // throw from a listener callback happens outside runCatching and reaches the caller.
        apiService.createAiPhotoTaskV2(
            appId.toString(),
            currentTime.toString(),
            cp,
            version.toString(),
            appKey,
            sign,
            true,
            requestBody,
        )
    }.onSuccess { response ->
        Log.d("AiPhotoServer", "requestAiPhoto onResponse : $response,body:${response.body()}")
        (listener as? AiPhotoListener)?.onCreateAiPhotoTask(response)
    }.onFailure { throwable ->
        if (throwable is CancellationException) throw throwable
        Log.d("AiPhotoServer", "requestAiPhoto onFailure : $throwable")
        (listener as? AiPhotoListener)?.onCreateAiPhotoTaskFailure(throwable)

    }
}
