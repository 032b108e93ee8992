package com.cydelor.ai.photov2

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.cydelor.ai.base.AigcApiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The v2 AI photo server: the same jobs as the v1 server, on the V2 face-key and photo-task
 * endpoints, with gender sent for photo models. Every public call launches on the server's own
 * scope and returns at once; replies reach [listener] (an [AiPhotoListener]).
 */
open class AiPhotoServer(private val context: Context, val apiService: AigcApiService) {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    var listener: Any? = null

    /** Sent in the version header: the app's version code. */
    val version: Long = try {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else @Suppress("DEPRECATION") info.versionCode.toLong()
    } catch (e: PackageManager.NameNotFoundException) {
        0L
    }

    /** Sent in the platform header. */
    val appKey: String = "1"

    fun startPictureDetect(secret: String, imageUrls: List<String>, appId: String): Job =
        scope.launch { createPictureDetectTask(secret, imageUrls, appId, context) }

    fun queryPictureDetect(secret: String, taskId: String, appId: String): Job =
        scope.launch { queryPictureDetectTask(secret, taskId, appId, context) }

    fun startFaceKey(secret: String, imageUrls: List<String>, params: HashMap<String, String>?, appId: String): Job =
        scope.launch { requestFaceKeyTask(secret, imageUrls, params, appId, context) }

    fun queryFaceKey(secret: String, taskId: String, appId: String): Job =
        scope.launch { queryFaceKeyTask(secret, taskId, appId, context) }

    fun startAiPhotoModel(secret: String, imageUrls: List<String>, level: Int, roopImage: String, deviceToken: String, gender: String, appId: String): Job =
        scope.launch { createAiPhotoModel(secret, imageUrls, level, roopImage, deviceToken, gender, appId, context) }

    fun queryAiPhotoModel(secret: String, loraId: String, appId: String): Job =
        scope.launch { queryAiPhotoModels(secret, loraId, appId, context) }

    fun startAiPhoto(secret: String, imageUrls: List<String>, params: HashMap<String, String>, token: String, loraId: String, appId: String): Job =
        scope.launch { createAiPhotoTask(secret, imageUrls, params, token, loraId, appId, context) }

    fun queryAiPhoto(secret: String, jobId: String, appId: String): Job =
        scope.launch { queryAiPhotoTask(secret, jobId, appId, context) }

    fun startFaceInfo(secret: String, imageUrls: List<String>, appId: String): Job =
        scope.launch { getFaceInfo(secret, imageUrls, appId, context) }

    /** Stops every call still running; no listener call fires afterwards. */
    fun release() {
        listener = null
        scope.cancel()
    }
}
