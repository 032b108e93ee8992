/*
 * Creates an image generation task of the kind picked by taskIndex. For most kinds it builds a
 * nested body holding the style, stringified params, indexed image URLs, level, token and a cached
 * screen width. Kind 4 instead builds a flat body of image URLs plus the params map. The body is
 * signed like the other requests, and the service response or any thrown error reaches the request
 * callbacks.
 */
package com.cydelor.ai.aigc

import aiface.AiFace
import android.content.Context
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import signing.SignUtil

internal suspend fun AIGCServer.requestAIGC(signKey: String, paramsMap: HashMap<String, String>, urls: List<String>, level: Int, token: String, context: Context, taskIndex: Int, accessKey: String): Unit {
    runCatching {
        val cur = System.currentTimeMillis()
        val curSec: Long = System.currentTimeMillis() / 1000
        val sign = SignUtil.sign(signKey + curSec)

        val paramsObjectPlus = JSONObject().apply {
            this.put("style", "aiGenerate")
            // With an empty map, the params key is left out entirely.
            if (paramsMap.size > 0) {
                val paramsObject = JSONObject()
                try {
                    paramsMap.forEach {
                        paramsObject.put(it.key, it.value)
                    }
                    // params holds the map as a serialized string, not a nested object; a map a=1
                    // becomes "params":"{\"a\":\"1\"}".
                    this.put("params", paramsObject.toString())
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            val requestUrls = JSONArray()
            // Each URL gets its list position as its index, so urls [u0, u1] become
            // [{index:0,imgUrl:u0},{index:1,imgUrl:u1}].
            urls.forEachIndexed { index, url ->
                val obj = JSONObject()
                try {
                    obj.put("index", index)
                    obj.put("imgUrl", url)
                    requestUrls.put(obj)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            this.put("requestUrls", requestUrls)
        }

        val paramsObject = JSONObject().apply {
            try {
                this.put("styleParams", paramsObjectPlus)
                this.put("level", level)
                this.put("token", token)
                // The width of the default display in pixels is read only while the shared
                // AIGCServer.screenWidth is 0; later calls reuse the stored value.
                if (AIGCServer.screenWidth == 0) {
                    val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                    val dm = DisplayMetrics()
                    wm.defaultDisplay.getMetrics(dm)
                    AIGCServer.screenWidth = dm.widthPixels
                }
                this.put("width", AIGCServer.screenWidth)
            } catch (ignore: JSONException) {
                ignore.printStackTrace()
            }
        }
        Log.d("AIGCServer", "requestAIGC paramsObject :$paramsObject")

        val body: RequestBody = paramsObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

        // 根据 taskIndex 选择不同的接口
        when (taskIndex) {
            // taskIndex 2 and 3 send the same nested body to two different endpoints.
            2 -> {
                service.createImage2ImageAiStyleTask(
                    accessKey,
                    curSec.toString(),
                    AiFace.cp ?: context.packageName,
                    platform.toString(),
                    userId,
                    sign,
                    true,
                    body
                )
            }
            3 -> {
                service.createImage2ImageTask(
                    accessKey,
                    curSec.toString(),
                    AiFace.cp ?: context.packageName,
                    platform.toString(),
                    userId,
                    sign,
                    true,
                    body
                )
            }
            // Kind 4 ignores the nested body built above, so level, token, width, style and
            // requestUrls are not sent.
            4 -> {
                val jsonlType = "application/json".toMediaTypeOrNull()
                val paramsObject1 = JSONObject()
                var inputParam = JSONArray(urls)
                paramsObject1.put("imageUrls",inputParam)

                // imageUrls holds the plain URL list, and each paramsMap entry becomes a top-level
                // field; a map key named imageUrls would overwrite the list.
                paramsMap.forEach {
                    paramsObject1.put(it.key, it.value)
                }
                val body = paramsObject1.toString().toRequestBody(jsonlType)

                service.createPortraitImageTask(
                    accessKey,
                    curSec.toString(),
                    AiFace.cp ?: context.packageName,
                    platform.toString(),
                    userId,
                    sign,
                    true,
                    body
                )
            }
            else -> {
                // Any other taskIndex, including 0, 1 or negative values, goes to the default
                // style-task endpoint.
                service.createAiStyleTask(
                    accessKey,
                    curSec.toString(),
                    AiFace.cp ?: context.packageName,
                    platform.toString(),
                    userId,
                    sign,
                    true,
                    body
                )
            }
        }
    }.onSuccess {
        // it is the value of whichever branch ran, so every kind reports through the same
        // callbacks.
        Log.d("AIGCServer", "requestAIGC onResponse : $it,body:${it.body()}")
        getCallback()?.onRequestAigcResponse(it)
    }.onFailure {
        Log.d("AIGCServer", "requestAIGC onFailure : $it")
        getCallback()?.onRequestAigcFailure(it)
    }
}
