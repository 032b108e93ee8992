/*
 * Starts a face-key task by posting an images array plus optional extra string fields to
 * createFaceKeyTask on the API from getApi(). The reply or error goes to the callback's
 * request-face-key hooks, and queryFaceKeyTask later polls the task by id. The key joined with the
 * current second is signed, and that second is sent along with the signature.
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

internal suspend fun AiPhotoServer.requestFaceKeyTask(
    signKey: String, images: List<String>, additionalParams: HashMap<String, String>?, token: String ,  context: Context
) {
    runCatching {
        val startTime = System.currentTimeMillis()
        val timestamp = System.currentTimeMillis() / 1000
        val sign: String = SignUtil.sign(signKey + timestamp)
        val paramsObject = JSONObject()
        val array = JSONArray()
        try {
            // Images keep list order, and an empty list sends "images":[].
            for (item in images) {
                array.put(item)
            }
            paramsObject.put("images", array)

            // Extra fields are put after images, so a key named "images" replaces the array:
            // {"images":"x"} sends "images":"x".
            if (additionalParams != null && additionalParams.isNotEmpty()) {
                // This inner try lets a failing extra field stop only the remaining extras, while
                // images already put stays in the body.
                try {
                    for ((key, value) in additionalParams) {
                        paramsObject.put(key, value)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d("AiPhotoServer", "requestFaceKeyTask paramsObject :$paramsObject")
        val postBody: RequestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            paramsObject.toString()
        )
        // Any exception here or above, other than cancellation, goes to
        // onRequestFaceKeyTaskFailure instead of propagating.
        getApi().createFaceKeyTask(token, timestamp.toString(), AiFace.cp ?: context.packageName, versionCode.toString(), appKey, sign, true, postBody)
    }.onSuccess { response ->
        Log.d("AiPhotoServer", "requestFaceKeyTask onResponse : $response,body:" + response.body())
        callback?.onRequestFaceKeyTaskResponse(response)
    }.onFailure { throwable ->
        if (throwable is CancellationException) throw throwable
        Log.d("AiPhotoServer", "requestFaceKeyTask onFailure : $throwable")
        callback?.onRequestFaceKeyTaskFailure(throwable)
    }
}
