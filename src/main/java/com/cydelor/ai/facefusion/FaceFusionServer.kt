/*
 * Wraps a face-fusion network service so that callers can fire requests without handling
 * coroutines. Each public method launches a coroutine on a main-thread scope, calls one suspend
 * method of the injected service, and passes the result or the thrown error to the single
 * registered callback. Nothing is returned to the caller. Calls are not serialized, so several
 * requests can be in flight at once and their callbacks can arrive in any order. The channel sent
 * with every request is AiFace.cp when it is non-null, otherwise the package name of the passed
 * context.
 */
package com.cydelor.ai.facefusion

import aiface.AiFace
import android.content.Context
import android.util.Log
import com.cydelor.common.utils.DeviceUtils
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

class FaceFusionServer(private val mContext: Context, private val mTencentFusionService: FaceFusionService) {
    /**
     * Read when a request completes, not when it starts, so a callback set after a launch still
     * receives that result; if it is null the outcome is only logged.
     */
    private var callback: FaceFusionCallback? = null
    /**
     * MainScope uses the main dispatcher, so the callbacks run on the main thread.
     */
    private val scope = MainScope()
    /**
     * Computed once at construction; only requestFaceSwap sends it.
     */
    private val deviceId: String = DeviceUtils.getDeviceId(mContext).toString()

    fun setCallback(callback: FaceFusionCallback?) {
        this.callback = callback
    }

    /**
     * 上传人脸用于换脸
     */
    fun uploadFaceImage(context: Context, files: List<MultipartBody.Part>) {
        // runCatching catches every Throwable from the service call, including network and parsing
        // errors, and sends it to the failure branch instead of letting it escape the coroutine.
        scope.launch {
            kotlin.runCatching {
                mTencentFusionService.uploadFaceImage(
                    channel = AiFace.cp ?: context.packageName,
                    apiVersion = 1,
                    files = files
                )
            }.onSuccess {
                Log.d("FaceFusionServer", "uploadFaceImages onResponse : $it")
                callback?.onUploadFaceImageSuccess(it)
            }.onFailure {
                Log.d("FaceFusionServer", "uploadFaceImages onFailure : $it")
                callback?.onUploadFaceImageFailure(it)
            }
        }
    }

    // 人脸替换
    fun requestFaceSwap(
        context: Context,
        projectId: String,
        modelId: String,
        imageUrls: List<FaceData>,
        level: Int
    ) {
        scope.launch {
            kotlin.runCatching {
                // Builds the JSON body by hand. With two FaceData entries, faceList becomes
                // [{faceId, imageUrl}, {faceId, imageUrl}] next to projectId, modelId and level;
                // an empty list sends an empty faceList array.
                val jobJson = JSONObject()
                jobJson.put("projectId", projectId)
                jobJson.put("modelId", modelId)
                val faceDataJsonArray = JSONArray()
                imageUrls.forEach { faceData ->
                    val faceDataJson = JSONObject()
                    faceDataJson.put("faceId", faceData.faceId)
                    faceDataJson.put("imageUrl", faceData.imageUrl)
                    faceDataJsonArray.put(faceDataJson)
                }
                jobJson.put("faceList", faceDataJsonArray)
                jobJson.put("level", level)

                // "application/json" is a valid media type, so toMediaTypeOrNull yields a non-null
                // type and the body carries that content type.
                val job = RequestBody.create(
                    "application/json".toMediaTypeOrNull(),
                    jobJson.toString()
                )
                mTencentFusionService.requestFaceSwap(
                    deviceId = deviceId,
                    channel = AiFace.cp ?: context.packageName,
                    apiVersion = 1,
                    job = job
                )
            }.onSuccess {
                Log.d("FaceFusionServer", "requestFaceFusion onResponse : $it")
                callback?.onRequestFaceSwapSuccess(it)
            }.onFailure {
                Log.d("FaceFusionServer", "requestFaceFusion onFailure : $it")
                callback?.onRequestFaceSwapFailure(it)
            }
        }
    }

    // 替换人脸
    fun requestFaceFusion(
        context: Context,
        projectId: String,
        modelId: String,
        templateId: String?,
        imageUrls: List<String>,
        level: Int
    ) {
        scope.launch {
            kotlin.runCatching {
                // Unlike requestFaceSwap, the parameters go to the service as separate arguments
                // rather than as a JSON body, and templateId may be null.
                mTencentFusionService.requestFaceFusion(
                    channel = AiFace.cp ?: context.packageName,
                    apiVersion = 1,
                    projectId = projectId,
                    modelId = modelId,
                    templateId = templateId,
                    imageUrls = imageUrls,
                    level = level
                )
            }.onSuccess {
                Log.d("FaceFusionServer", "requestFaceFusion onResponse : $it")
                callback?.onRequestFaceFusionSuccess(it)
            }.onFailure {
                Log.d("FaceFusionServer", "requestFaceFusion onFailure : $it")
                callback?.onRequestFaceFusionFailure(it)
            }
        }
    }

    // 换脸状态
    fun requestFaceFusionResult(context: Context, jobId: String) {
        scope.launch {
            kotlin.runCatching {
                // This class stores no job ids, so the caller must keep the id and call again for
                // each status check.
                mTencentFusionService.requestFaceFusionResult(
                    channel = AiFace.cp ?: context.packageName,
                    apiVersion = 1,
                    jobId = jobId
                )
            }.onSuccess {
                Log.d("FaceFusionServer", "requestFaceFusionResult onResponse : $it")
                callback?.onRequestFaceFusionResultSuccess(it)
            }.onFailure {
                Log.d("FaceFusionServer", "requestFaceFusionResult onFailure : $it")
                callback?.onRequestFaceFusionResultFailure(it)
            }
        }
    }

    // 取消换脸
    fun cancelFaceFusion(context: Context, jobId: String, projectId: String, modelId: String) {
        scope.launch {
            kotlin.runCatching {
                // The job is identified by jobId together with projectId and modelId. The success
                // callback reports only that the call returned, not what state the job is in.
                mTencentFusionService.cancelFaceFusion(
                    channel = AiFace.cp ?: context.packageName,
                    apiVersion = 1,
                    jobId = jobId,
                    modelId = modelId,
                    projectId = projectId,
                )
            }.onSuccess {
                Log.d("FaceFusionServer", "cancelFaceFusion onResponse : $it")
                callback?.onCancelFaceFusionSuccess(it)
            }.onFailure {
                Log.d("FaceFusionServer", "cancelFaceFusion onFailure : $it")
                callback?.onCancelFaceFusionFailure(it)
            }
        }
    }

    // 改正在进行中的任务为高优使用
    private fun raisePriority(context: Context, jobId: String) {
        scope.launch {
            kotlin.runCatching {
                mTencentFusionService.raisePriority(
                    channel = AiFace.cp ?: context.packageName,
                    apiVersion = 1,
                    jobId = jobId
                )
            }.onSuccess {
                Log.d("FaceFusionServer", "redoVideoFaceFusion onResponse : $it")
                // Reports through the same callbacks as requestFaceFusion, so a listener cannot
                // tell a priority change apart from a fusion request.
                callback?.onRequestFaceFusionSuccess(it)
            }.onFailure {
                Log.d("FaceFusionServer", "redoVideoFaceFusion onFailure : $it")
                callback?.onRequestFaceFusionFailure(it)
            }
        }
    }
}
