/*
 * Sends the signed HTTP calls for reference-to-video jobs: one creates a unified video task from
 * image URLs and options, the other queries a task by id. Both launch in scope() and sign signKey
 * plus the current Unix time in seconds. Both post a JSON body along with cp, version and
 * platform, then report the result through the callback cast to Image2VideoCallback. toJsonValue2
 * converts nested maps and lists from objParam into org.json values for the create body.
 */
package com.cydelor.ai.reftovideo

import android.content.Context
import com.cydelor.ai.base.AigcApiService
import com.cydelor.ai.image2video.Image2VideoCallback
import com.cydelor.ai.image2video.Image2VideoServer
import com.cydelor.common.utils.LogUtil
import aiface.AiFace
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import signing.SignUtil

internal class RefToVideoServer(context: Context, service: AigcApiService) : Image2VideoServer(context, service) {
    private val logTag = "RefToVideoTask"
    private val contentType = "application/json"

    // 递归将 Map/List 转为 JSONObject/JSONArray，字符串、数字、布尔原样返回，其它类型返回 null
    private fun toJsonValue2(value: Any?): Any? {
        return when (value) {
            is String, is Number, is Boolean -> value
            is Map<*, *> -> {
                JSONObject().apply {
                    for ((k, v) in value) {
                        // Only String keys are kept, and JSONObject.put with a null value removes
                        // the key, so unsupported values vanish too: mapOf("a" to 1, 2 to "x", "b"
                        // to 'c') becomes {"a":1}.
                        if (k is String) put(k, toJsonValue2(v))
                    }
                }
            }
            is List<*> -> {
                JSONArray().apply {
                    // Lists keep their length; an unsupported element is appended as null instead
                    // of being dropped.
                    for (e in value) put(toJsonValue2(e))
                }
            }
            else -> null
        }
    }

    override fun queryAiPhotoTask(context: Context, userid: String, jobId: String, signKey: String, ifTest: Boolean) {
        scope().launch {
            // Any exception from signing, JSON building or the network call is captured here and
            // routed to onQueryTaskFailure.
            val result = runCatching {
                // The same seconds value is signed and sent as the timestamp argument, so the two
                // always match.
                val timestamp = System.currentTimeMillis() / 1000
                val sign = SignUtil.sign(signKey + timestamp)
                // For jobId "j1" with ifTest false the body is {"taskId":"j1"}; ifTest is added
                // only when true.
                val jsonData = JSONObject().apply {
                    try {
                        put("taskId", jobId)
                        if (ifTest) {
                            put("ifTest", true)
                        }
                    } catch (e: JSONException) {
                        LogUtil.e("RefToVideo", "query json error")
                    }
                }
                val body = jsonData.toString().toRequestBody(contentType.toMediaTypeOrNull())
                // The configured AiFace.cp wins; the package name is used only when it is null.
                val cp = AiFace.cp ?: context.packageName
                getService().queryImage2Video(userid, timestamp.toString(), cp, version.toString(), platform, sign, true, body)
            }
            result.onSuccess {
                (callback as Image2VideoCallback?)?.onQueryTaskSuccess(it)
            }.onFailure {
                (callback as Image2VideoCallback?)?.onQueryTaskFailure(it)
            }
        }
    }

    override fun createAiVideoUnifiedTask(context: Context, userid: String, signkey: String, level: Int, deviceToken: String, imageUrls: List<String>, prompt: String?, ratio: String?, motionAmpl: String?, example : String, isTest: Boolean, stringParam : HashMap<String,String>?, objParam: HashMap<String, Any?>?) {
        scope().launch {
            val timestamp = System.currentTimeMillis() / 1000
            val sign = SignUtil.sign(signkey + timestamp)
            val jsonData = JSONObject().apply {
                try {
                    // 主要字段
                    put("imageUrls", JSONArray().apply {
                        imageUrls.forEach { put(it) }
                    })
                    put("level", level)
                    put("deviceToken", deviceToken)
                    // Optional text fields are omitted when null or empty, so the server never
                    // sees empty strings for them.
                    prompt?.let { if (it.isNotEmpty()) put("prompt", it) }
                    ratio?.let { if (it.isNotEmpty()) put("ratio", it) }
                    motionAmpl?.let { if (it.isNotEmpty()) put("movementAmplitude", it) }
                    put("example",example)

                    if (isTest) put("ifTest", true)
                    // Extra params are applied after the main fields, so matching keys replace
                    // them: stringParam {"level":"5"} turns level from the int argument into the
                    // string "5".
                    stringParam?.forEach { (k, v) -> put(k, v) }
                    objParam?.forEach { (k, v) -> put(k, toJsonValue2(v)) }
                } catch (e: JSONException) {
                    LogUtil.e(logTag, "create json error: ${e.message}")
                }
            }

            val body = jsonData.toString().toRequestBody(contentType.toMediaTypeOrNull())

            // Unlike the query path, only the network call and the callback sit inside this try,
            // and failures are logged before onCreateTaskFailure.
            try {
                // 使用 SDK 中间件 cp（未配置则为本包名）
                val cp = AiFace.cp ?: context.packageName
                LogUtil.d(logTag, "createAiVideoUnifiedTask request -> userid=$userid, timestamp=$timestamp, cp=$cp, version=${version}, platform=$platform")
                val resp = getService().createImage2VideoUnifiedTask(
                    userid,
                    timestamp.toString(),
                    cp,
                    version.toString(),
                    platform,
                    sign,
                    body
                )
                LogUtil.d(logTag, "createAiVideoUnifiedTask response = $resp")
                (callback as Image2VideoCallback?)?.onCreateTaskSuccess(resp)
            } catch (e: Throwable) {
                LogUtil.e(logTag, "createAiVideoUnifiedTask error: ${e.message}")
                e.printStackTrace()
                (callback as Image2VideoCallback?)?.onCreateTaskFailure(e)
            }
        }
    }
}
