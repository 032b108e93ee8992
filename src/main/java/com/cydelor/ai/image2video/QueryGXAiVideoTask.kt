/*
 * Sends one signed query for an image-to-video task and reports the outcome through the server's
 * callback. A seconds timestamp is signed with the secret key, the task id is wrapped in a JSON
 * body, and the aigcService call runs inside runCatching, so any exception thrown while building
 * or sending the request ends up in onFailure. A returned response goes to onQueryTaskResponse and
 * a thrown exception to onQueryTaskFailure, each only when the callback is not null.
 */
package com.cydelor.ai.image2video

import aiface.AiFace
import android.content.Context
import android.util.Log
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject
import signing.SignUtil

internal suspend fun queryGXAiVideoTask(
    secretKey: String,
    taskId: String,
    server: Image2VideoServer,
    requestAppId: String,
    context: Context
) {

    runCatching {
        // Integer division drops the milliseconds, so 12345678 ms becomes 12345; this one value
        // feeds both the signature and the timestamp argument.
        val timestamp = System.currentTimeMillis() / 1000
        // Request signature built from the secret key and the time in seconds
        val sign = SignUtil.sign("$secretKey$timestamp")

        val paramsObject = JSONObject()
        try {
            paramsObject.put("taskId", taskId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d("Image2VideoServer", "queryGXAiVideoTask paramsObject :$paramsObject")

        val mediaType: MediaType? = "application/json".toMediaTypeOrNull()
        val body: RequestBody =
            paramsObject.toString().toRequestBody(mediaType)
        server.aigcService().queryGXAiVideoTask(
            requestAppId,
            timestamp.toString(),
            AiFace.cp ?: context.packageName,
            server.appVersion().toString(),
            server.apiKey(),
            sign, true,
            body
        )
    }.onSuccess { response ->
        Log.d("Image2VideoServer", "queryGXAiVideoTask onResponse : ${response},body:${response.body()}")
        (server.callback as Image2VideoCallback?)?.onQueryTaskResponse(response)
    }.onFailure { e ->
        Log.d("Image2VideoServer", "queryGXAiVideoTask onFailure : ${e}")
        (server.callback as Image2VideoCallback?)?.onQueryTaskFailure(e)
    }
}
