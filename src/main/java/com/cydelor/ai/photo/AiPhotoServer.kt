/*
 * Runs each AI photo request as a fire-and-forget coroutine: every public start or query method
 * launches the matching request function on one shared IO scope and returns its Job at once. The
 * request functions get the sign key, ids, token and this server's context. The task that owns the
 * server sets itself as [callback]. [release] clears the callback and cancels the scope, so the
 * server cannot be reused after it.
 */
package com.cydelor.ai.photo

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
 * Talks to the AI photo endpoints (picture check, face keys, photo models, photo jobs, custom
 * video templates) for one task. Every public call launches on the server's own scope and returns
 * at once; replies reach [callback].
 */
open class AiPhotoServer(private val context: Context, private val api: AigcApiService) {

    /**
     * The SupervisorJob keeps one failed request from cancelling the other requests in flight or
     * the scope itself. Dispatchers.IO suits blocking network calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Set by the owning task when it attaches, and set to null by release; only one receiver is
     * held at a time.
     */
    var callback: AiPhotoCallback? = null

    /** Sent in the version header: the app's version code. */
    val versionCode: Long = appVersionCode(context)

    /** Sent in the platform header. */
    val appKey: String = "1"

    /**
     * Exposes the service passed to the constructor, for code that needs the raw endpoints.
     */
    fun getApi(): AigcApiService = api

    fun startPictureDetect(signKey: String, imageUrls: List<String>, token: String): Job =
        scope.launch { createPictureDetectTask(signKey, imageUrls, token, context) }

    fun queryPictureDetect(signKey: String, taskId: String, token: String): Job =
        scope.launch { queryPictureDetectTask(signKey, taskId, token, context) }

    fun startFaceKey(signKey: String, images: List<String>, additionalParams: HashMap<String, String>?, token: String): Job =
        scope.launch { requestFaceKeyTask(signKey, images, additionalParams, token, context) }

    fun queryFaceKey(signKey: String, taskId: String, token: String): Job =
        scope.launch { queryFaceKeyTask(signKey, taskId, token, context) }

    fun startAiPhotoModel(signKey: String, imageUrls: List<String>, level: Int, roopImage: String, deviceToken: String, token: String): Job =
        scope.launch { createAiPhotoModel(signKey, imageUrls, level, roopImage, deviceToken, token, context) }

    fun queryAiPhotoModel(signKey: String, loraId: String, token: String): Job =
        scope.launch { queryAiPhotoModels(signKey, loraId, token, context) }

    fun startAiPhoto(signKey: String, images: List<String>, params: HashMap<String, String>, token: String, loraId: String, apiToken: String): Job =
        scope.launch { createAiPhotoTask(signKey, images, params, token, loraId, apiToken, context) }

    fun queryAiPhoto(signKey: String, jobId: String, token: String): Job =
        scope.launch { queryAiPhotoTask(signKey, jobId, token, context) }

    fun startFaceInfo(signKey: String, imageUrls: List<String>, token: String): Job =
        scope.launch { getFaceInfo(signKey, imageUrls, token, context) }

    fun startCustomModel(signKey: String, level: Int, videoUrl: String, deviceToken: String, token: String): Job =
        scope.launch { createCustomModel(signKey, level, videoUrl, deviceToken, token, context) }

    fun queryCustomModel(signKey: String, taskId: String, token: String): Job =
        scope.launch { queryCustomModels(signKey, taskId, token, context) }

    fun cancelCustomModelTask(signKey: String, taskId: String, token: String): Job =
        scope.launch { cancelCustomModel(signKey, taskId, token, context) }

    /** Stops every call still running; no callback fires afterwards. */
    fun release() {
        callback = null
        // Once cancelled, the scope stays cancelled: any later start or query call returns a Job
        // that is already cancelled, and its request does not run.
        scope.cancel()
    }

    /**
     * Read once, when the server is built.
     */
    private fun appVersionCode(context: Context): Long = try {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        // On API 28 and above longVersionCode is read, which carries the full long version code.
        // Older releases only have the int versionCode, widened here to Long.
        if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else @Suppress("DEPRECATION") info.versionCode.toLong()
    } catch (e: PackageManager.NameNotFoundException) {
        // The own package should always be found; if not, 0 is sent as the version.
        0L
    }
}
