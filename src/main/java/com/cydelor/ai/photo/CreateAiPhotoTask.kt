/*
 * Sends a task request built from caller-supplied string params plus token, loraId and an image
 * URL array. It is signed over the key and the current second, and the reply or error goes to the
 * callback's create-task hooks. Two tokens are involved: token travels inside the JSON body, while
 * apiToken is the first argument of the API call. The whole body is built before the call is made.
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

internal suspend fun AiPhotoServer.createAiPhotoTask(
    signKey: String,
    images: List<String>,
    params: HashMap<String, String>,
    token: String,
    loraId: String,
    apiToken: String,
    context: Context,
) {
    runCatching {
        val startTime = System.currentTimeMillis()
        val timestamp = System.currentTimeMillis() / 1000
        val sign: String = SignUtil.sign(signKey + timestamp)
        val paramsObject = JSONObject()
        val array = JSONArray()
        for (item in images) {
            array.put(item)
        }
        // An empty map skips the loop. Entries are put in HashMap iteration order, which the map
        // does not fix.
        if (params.size > 0) {
            try {
                for ((key, value) in params) {
                    paramsObject.put(key, value)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // These puts run after the caller's params, so they win on a clash: params {"token":"a"}
        // with token "b" sends "token":"b".
        try {
            paramsObject.put("token", token)
            paramsObject.put("loraId", loraId)
            paramsObject.put("imageUrls", array)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d("AiPhotoServer", "requestAiPhoto paramsObject :$paramsObject")
        val postBody: RequestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            paramsObject.toString()
        )
        // apiToken, not the body token, goes here, and a null AiFace.cp falls back to the package
        // name.
        getApi().createAiPhotoTask(apiToken, timestamp.toString(), AiFace.cp?: context.packageName, versionCode.toString(), appKey, sign, true, postBody)
    }.onSuccess { response ->
        Log.d("AiPhotoServer", "requestAiPhoto onResponse : $response,body:" + response.body())
        callback?.onCreateAiPhotoTaskResponse(response)
    }.onFailure { throwable ->
        if (throwable is CancellationException) throw throwable
        Log.d("AiPhotoServer", "requestAiPhoto onFailure : $throwable")
        callback?.onCreateAiPhotoTaskFailure(throwable)
    }
}
