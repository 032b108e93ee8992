/*
 * Wraps the three emo video endpoints of the AIGC service. Each method signs the request, posts a
 * JSON body on the server's coroutine scope, and routes the raw Retrofit response or the thrown
 * error to the callback. Create and query results reach the callback only when it is an
 * EmoVideoCallback; a callback of any other type receives nothing. Cancel only logs its outcome.
 */
package com.cydelor.ai.emoVideo

import android.content.Context
import android.util.Log
import com.cydelor.ai.base.AiFaceCallback
import com.cydelor.ai.base.AiFaceServer
import com.cydelor.ai.base.AigcApiService
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

/**
 * Emo video calls (emoVideoCreate / emoVideoQuery / emoVideoCancel, JSON bodies) on the AIGC
 * service; results reach the [EmoVideoCallback] set as callback, on an IO thread.
 */
class EmoVideoServer(mContext: Context, api: AigcApiService) : AiFaceServer(mContext, api) {

    private fun json(body: JSONObject) = body.toString().toRequestBody("application/json".toMediaTypeOrNull())

    private fun emoCallback(): EmoVideoCallback? = callback as? EmoVideoCallback

    /** Creates the emo video from the uploaded [params] (imageUrl, templateId, emoType, ...). */
    fun createEmoVideo(userId: String, signKey: String, params: JSONObject) {
        getScope().launch {
            runCatching {
                // A fresh timestamp and signature are taken inside the coroutine, so each call is
                // signed when it actually runs.
                val (ts, sign) = signNow(signKey)
                getApi().createEmoVideo(userId, ts.toString(), channel(), version.toString(), platform, sign, true, json(params))
            }.onSuccess {
                // onSuccess covers any HTTP response, including error statuses; the callback must
                // check isSuccessful and the envelope itself.
                Log.d(TAG, "createEmoVideo onResponse: $it body=${it.body()}")
                emoCallback()?.onCreateResponse(it)
            }.onFailure {
                Log.d(TAG, "createEmoVideo onFailure: $it")
                emoCallback()?.onCreateFailure(it)
            }
        }
    }

    fun queryEmoVideo(userId: String, signKey: String, taskId: String) {
        getScope().launch {
            runCatching {
                val (ts, sign) = signNow(signKey)
                // The query body carries only the task id.
                getApi().queryEmoVideo(userId, ts.toString(), channel(), version.toString(), platform, sign, true,
                    json(JSONObject().put("taskId", taskId)))
            }.onSuccess {
                emoCallback()?.onQueryResponse(it)
            }.onFailure {
                Log.d(TAG, "queryEmoVideo onFailure: $it")
                emoCallback()?.onQueryFailure(it)
            }
        }
    }

    fun cancelEmoVideo(userId: String, signKey: String, taskId: String) {
        getScope().launch {
            runCatching {
                val (ts, sign) = signNow(signKey)
                // Unlike query, cancel also sends the device type, and its reply reaches no
                // callback.
                getApi().cancelEmoVideo(userId, ts.toString(), channel(), version.toString(), platform, sign, true,
                    json(JSONObject().put("taskId", taskId).put("deviceType", getDeviceType())))
            }.onSuccess {
                Log.d(TAG, "cancelEmoVideo onResponse: ${it.body()}")
            }.onFailure {
                Log.d(TAG, "cancelEmoVideo onFailure: $it")
            }
        }
    }

    companion object {
        private const val TAG = "EmoVideoServer"
    }
}

/** Results of [EmoVideoServer]'s create and query calls. */
interface EmoVideoCallback : AiFaceCallback {
    /**
     * Every method has an empty default, so an implementer overrides only the results it needs.
     */
    fun onCreateResponse(response: Response<CreateTaskResponse>) {}
    fun onCreateFailure(throwable: Throwable) {}
    fun onQueryResponse(response: Response<CreateTaskResponse>) {}
    fun onQueryFailure(throwable: Throwable) {}
}
