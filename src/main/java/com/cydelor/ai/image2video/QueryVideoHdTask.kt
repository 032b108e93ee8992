/*
 * Queries an HD video task with a signed JSON request and routes the result to the HD-specific
 * callback methods. The request is built like the other task queries: a seconds timestamp is
 * signed with the secret key, the task id and an optional ifTest flag go into a JSON body, and the
 * aigcService call runs inside runCatching. A returned response reaches onQueryHdTaskResponse and
 * a thrown exception reaches onQueryHdTaskFailure; nothing is reported when the callback is null.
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

internal suspend fun queryVideoHdTask(
    secretKey: String,
    taskId: String,
    ifTest: Boolean,
    server: Image2VideoServer,
    requestAppId: String,
    context: Context
) {

    runCatching {
        val timestamp = System.currentTimeMillis() / 1000
        // Request signature built from the secret key and the time in seconds
        val sign = SignUtil.sign("$secretKey$timestamp")

        val paramsObject = JSONObject()
        try {
            paramsObject.put("taskId", taskId)
            if (ifTest) {
                paramsObject.put("ifTest", true)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d("Image2VideoServer", "queryVideoHdTask paramsObject :$paramsObject")

        val mediaType: MediaType? = "application/json".toMediaTypeOrNull()
        val body: RequestBody =
            paramsObject.toString().toRequestBody(mediaType)
        // AiFace.cp takes precedence here; the context's package name is used only when cp is
        // null.
        server.aigcService().queryVideoHdTask(
            requestAppId,
            timestamp.toString(),
            AiFace.cp ?: context.packageName,
             server.appVersion().toString(),
            server.apiKey(),
            sign, true,
            body
        )
    }.onSuccess { response ->
        Log.d("Image2VideoServer", "queryVideoHdTask onResponse : ${response},body:${response.body()}")
        (server.callback as Image2VideoCallback?)?.onQueryHdTaskResponse(response)
    }.onFailure { e ->
        Log.d("Image2VideoServer", "queryVideoHdTask onFailure : ${e}")
        (server.callback as Image2VideoCallback?)?.onQueryHdTaskFailure(e)
    }
}
