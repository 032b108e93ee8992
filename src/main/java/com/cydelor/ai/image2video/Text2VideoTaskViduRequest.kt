/*
 * Builds a signed JSON request that creates a text-to-video task, sends it through the server's
 * service and reports the outcome to the server's callback. Calling the instance (a suspend
 * operator invoke) signs the current seconds timestamp with the secret. It then fills a JSONObject
 * from the constructor values plus any extra string pairs and posts it with headers taken from the
 * server. The service result, or any thrown error, goes to onSuccess or onFailure on the callback
 * cast to Image2VideoCallback.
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

internal class Text2VideoTaskViduRequest(
    private val secret: String,
    private val level: Int,
    private val deviceToken: String?,
    private val duration: Int,
    private val prompt: String,
    private val enhance: Boolean,
    private val style: String,
    private val ratio: String,
    private val ifTest: Boolean,
    private val extraParams: HashMap<String, String>?,
    private val server: Image2VideoServer,
    private val accessToken: String,
    private val context: Context
) {
    /**
     * Must be called from a coroutine, as request(). Any exception inside the runCatching block,
     * from signing or from the network call, goes to onFailure instead of propagating.
     */
    @Suppress("TooGenericExceptionCaught")
    suspend operator fun invoke() {
        runCatching {
            // sign 加密
            val ts = System.currentTimeMillis() / 1000
            // The same ts is passed as a string to the service below, so the signed value and the
            // sent timestamp agree. For example, 5250 ms gives ts 5, and the signed input is the
            // secret followed by "5".
            val sign = SignUtil.sign(secret + ts)
            // 创建参数对象
            val paramsObject = JSONObject()
            try {
                paramsObject.put("level", level)
                // Under org.json put semantics a null deviceToken removes the key, so the field is
                // simply absent.
                paramsObject.put("deviceToken", deviceToken)
                paramsObject.put("duration", duration)
                paramsObject.put("prompt", prompt)
                paramsObject.put("enhance", enhance)
                paramsObject.put("style", style)
                paramsObject.put("ratio", ratio)
                // ifTest is sent only when true; false leaves the key out.
                if (ifTest) {
                    paramsObject.put("ifTest", true)
                }
                if (extraParams != null) {
                    // Extra pairs are added after the fixed fields, so an extra key such as
                    // "style" replaces the constructor value.
                    for ((key, value) in extraParams) {
                        paramsObject.put(key, value)
                    }
                }
            } catch (e: JSONException) {
                // A JSON error is only printed, and the request is still sent with whatever fields
                // were put before it.
                e.printStackTrace()
            }
            Log.d("Image2VideoServer", "createText2VideoTask paramsObject :$paramsObject")
            // 创建请求体
            val requestBody: RequestBody =
                paramsObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
            server.aigcService().createText2VideoTask(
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
