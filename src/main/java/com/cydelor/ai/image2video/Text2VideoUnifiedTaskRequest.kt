/*
 * Builds a signed text-to-video task, submits it to the server's unified creation endpoint and
 * reports the result to the server callback. Invoking the instance computes a seconds timestamp
 * and signs the secret plus that timestamp. It then assembles a JSONObject in which duration and
 * ratio are optional, appends the string extras and then the object extras converted through
 * server.toJsonValue, and passes the body with server-supplied headers to
 * createText2VideoUnifiedTask. Success, or any thrown error, is delivered to onSuccess or
 * onFailure of the callback cast to Image2VideoCallback.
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

/**
 * 通用文生视频统一请求体
 */
internal class Text2VideoUnifiedTaskRequest(
    private val secret: String,
    private val level: Int,
    private val deviceToken: String,
    private val duration: Int?,
    private val prompt: String,
    private val ratio: String?,
    private val ifTest: Boolean,
    private val extraParams: HashMap<String, String>?,
    private val extraObjectParams: HashMap<String, Any>?,
    private val server: Image2VideoServer,
    private val accessToken: String,
    private val context: Context
) {
    /**
     * Any exception while building or sending ends in onFailure, not only JSON errors.
     */
    @Suppress("TooGenericExceptionCaught")
    suspend operator fun invoke() {
        runCatching {
            // sign 加密
            val ts = System.currentTimeMillis() / 1000
            // ts is reused as the timestamp argument below, which keeps it matched with the signed
            // string.
            val sign = SignUtil.sign(secret + ts)
            // 创建参数对象
            val paramsObject = JSONObject()
            try {
                paramsObject.put("level", level)
                paramsObject.put("deviceToken", deviceToken)
                // A null duration leaves the key out rather than sending a null value.
                if (duration != null) {
                    paramsObject.put("duration", duration)
                }
                paramsObject.put("prompt", prompt)
                // Both null and "" skip ratio, so the body then carries no ratio field at all.
                if (!ratio.isNullOrEmpty()) {
                    paramsObject.put("ratio", ratio)
                }
                if (ifTest) {
                    paramsObject.put("ifTest", true)
                }
                // String extras go after the fixed fields, so an extra with a name like "prompt"
                // overrides it.
                extraParams?.forEach { (key, value) ->
                    paramsObject.put(key, value)
                }
                // Object extras are put last, so when both maps hold the same key the converted
                // object value is the one sent.
                extraObjectParams?.forEach { (key, value) ->
                    paramsObject.put(key, server.toJsonValue(value))
                }
            } catch (e: JSONException) {
                // The error is only printed, and fields put before the failing one are still sent.
                e.printStackTrace()
            }
            Log.d("Image2VideoServer", "createText2VideoTask paramsObject :$paramsObject")
            // 创建请求体
            val requestBody: RequestBody =
                paramsObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
            server.aigcService().createText2VideoUnifiedTask(
                accessToken,
                ts.toString(),
                AiFace.cp ?: context.packageName,
                server.appVersion().toString(),
                server.apiKey(),
                sign,
                true,
                requestBody
            )
        }.onSuccess { data ->
            Log.d("Image2VideoServer", "createText2VideoTask onResponse : $data,body:${data.body()}")
            (server.callback as Image2VideoCallback?)?.onSuccess(data)
        }.onFailure { error ->
            Log.d("Image2VideoServer", "createText2VideoTask onFailure : $error")
            (server.callback as Image2VideoCallback?)?.onFailure(error)
        }
    }
}
