/*
 * Queries the state of a text-to-video task with a signed JSON request and hands the result to the
 * server's callback. It takes the same steps as the image-to-video query: a seconds timestamp, a
 * signature over the key and timestamp, a JSON body, and an aigcService call inside runCatching.
 * The body differs only by an optional ifTest flag. Results go to onQueryTaskResponse or
 * onQueryTaskFailure on the callback.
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

internal suspend fun queryText2VideoTask(
    secretKey: String,
    taskId: String,
    ifTest: Boolean,
    server: Image2VideoServer,
    requestAppId: String,
    context: Context
) {

    runCatching {
        // Dividing by 1000 yields whole seconds; the same value is both signed and sent, so both
        // must come from this one reading.
        val timestamp = System.currentTimeMillis() / 1000
        // Request signature built from the secret key and the time in seconds
        val sign = SignUtil.sign("$secretKey$timestamp")

        val paramsObject = JSONObject()
        try {
            paramsObject.put("taskId", taskId)
            // ifTest is added only when true, so a false value leaves a body holding taskId alone,
            // with no ifTest key at all.
            if (ifTest) {
                paramsObject.put("ifTest", true)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d("Image2VideoServer", "queryText2VideoTask paramsObject :$paramsObject")

        val mediaType: MediaType? = "application/json".toMediaTypeOrNull()
        val body: RequestBody =
            paramsObject.toString().toRequestBody(mediaType)
        // The package name is sent only when AiFace.cp is null.
        server.aigcService().queryText2VideoTask(
            requestAppId,
            timestamp.toString(),
            AiFace.cp ?: context.packageName,
             server.appVersion().toString(),
            server.apiKey(),
            sign, true,
            body
        )
    }.onSuccess { response ->
        Log.d("Image2VideoServer", "queryText2VideoTask onResponse : ${response},body:${response.body()}")
        (server.callback as Image2VideoCallback?)?.onQueryTaskResponse(response)
    }.onFailure { e ->
        Log.d("Image2VideoServer", "queryText2VideoTask onFailure : ${e}")
        (server.callback as Image2VideoCallback?)?.onQueryTaskFailure(e)
    }
}
