/*
 * Creates a video HD task by reading the local video to compute its MD5 and size, then signing a
 * seconds timestamp with the secret. It posts a JSON body with the remote video URL, file metrics,
 * dimensions and level through createVideoHdTask, merging the string extras and then the object
 * extras converted with server.toJsonValue last. The outcome goes to the callback's
 * onVideoHdTaskCreated or onVideoHdTaskFailure, not to the onSuccess/onFailure used by the
 * text-to-video requests.
 */
package com.cydelor.ai.image2video

import aiface.AiFace
import android.content.Context
import android.util.Log
import com.cydelor.common.utils.FileUtils
import java.io.File
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject
import signing.SignUtil

/**
 * 视频高清化通用请求体
 */
internal class VideoHdTaskRequest(
    private val videoLocalPath: String,
    private val secret: String,
    private val videoUrl: String,
    private val fileTime: Int,
    private val width: Int,
    private val height: Int,
    private val level: Int,
    private val deviceToken: String?,
    private val ifTest: Boolean,
    private val extraParams: HashMap<String, String>?,
    private val extraObjectParams: HashMap<String, Any>?,
    private val server: Image2VideoServer,
    private val accessToken: String,
    private val context: Context
) {
    /**
     * The local file work runs inside runCatching. An exception while reading videoLocalPath is
     * therefore reported through onVideoHdTaskFailure, and no request is sent.
     */
    @Suppress("TooGenericExceptionCaught")
    suspend operator fun invoke() {
        runCatching {
            // sign 加密
            val videoFile = File(videoLocalPath)
            // The checksum and size come from the local file at videoLocalPath, not from videoUrl;
            // the body carries both side by side.
            val fileMd5 = SignUtil.getFileMD5s(videoFile)
            val fileSize = FileUtils.getFileSize(videoLocalPath)
            val ts = System.currentTimeMillis() / 1000
            // ts is sent unchanged as the timestamp argument below, so the signed and sent
            // timestamps match.
            val sign = SignUtil.sign(secret + ts)

            // 创建参数对象
            val paramsObject = JSONObject()
            try {
                paramsObject.put("videoUrl", videoUrl)
                paramsObject.put("fileMd5", fileMd5)
                paramsObject.put("fileSize", fileSize)
                paramsObject.put("fileTime", fileTime)
                paramsObject.put("width", width)
                paramsObject.put("height", height)
                paramsObject.put("level", level)
                // A null deviceToken removes the key under org.json put semantics, so the field is
                // absent from the body.
                paramsObject.put("deviceToken", deviceToken)
                if (ifTest) {
                    paramsObject.put("ifTest", true)
                }
                // Extras are put after the fixed fields, so a key such as "width" overrides them;
                // object extras come last and win on duplicates.
                extraParams?.forEach { (key, value) ->
                    paramsObject.put(key, value)
                }
                extraObjectParams?.forEach { (key, value) ->
                    paramsObject.put(key, server.toJsonValue(value))
                }
            } catch (e: JSONException) {
                // The error is only printed, and the body keeps the fields already put, so the
                // request still goes out.
                e.printStackTrace()
            }
            Log.d("Image2VideoServer", "createVideoHdTask paramsObject :$paramsObject")
            // 创建请求体
            val requestBody: RequestBody =
                paramsObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
            server.aigcService().createVideoHdTask(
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
            Log.d("Image2VideoServer", "createVideoHdTask onResponse : $data,body:${data.body()}")
            (server.callback as Image2VideoCallback?)?.onVideoHdTaskCreated(data)
        }.onFailure { error ->
            Log.d("Image2VideoServer", "createVideoHdTask onFailure : $error")
            (server.callback as Image2VideoCallback?)?.onVideoHdTaskFailure(error)
        }
    }
}
