package com.cydelor.ai.aigc

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.cydelor.ai.aigc.customize.CustomizeParam
import com.cydelor.ai.base.AigcApiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Talks to the AIGC (image style and customize) endpoints for one task. Every call launches on
 * the server's own scope and returns at once; replies reach the [AIGCCallback].
 */
open class AIGCServer(private val context: Context, val service: AigcApiService) {

    companion object {
        /** The screen width sent with style requests; measured once on the first request. */
        @JvmStatic
        var screenWidth = 0
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var callback: AIGCCallback? = null

    /** Sent in the version header: the platform id (1 = Android). */
    val platform: Int = 1

    /** Sent in the platform header: this device's id. */
    @SuppressLint("HardwareIds")
    val userId: String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    fun getCallback(): AIGCCallback? = callback

    fun setCallback(callback: AIGCCallback?) {
        this.callback = callback
    }

    /** Creates a style job; taskIndex picks the endpoint (2 image2image style, 3 image task, 4 portrait, else style). */
    fun createStyleTask(signKey: String, paramsMap: HashMap<String, String>, urls: List<String>, level: Int, token: String, taskIndex: Int, accessKey: String): Job =
        scope.launch { requestAIGC(signKey, paramsMap, urls, level, token, context, taskIndex, accessKey) }

    fun queryStyleTask(signKey: String, jobId: String, accessKey: String): Job =
        scope.launch { requestAIGCResult(signKey, jobId, accessKey, context) }

    fun cancelStyleTask(signKey: String, jobId: String, accessKey: String): Job =
        scope.launch { cancelAIGC(signKey, jobId, accessKey, context) }

    fun createCustomizeTask(signKey: String, param: CustomizeParam, accessKey: String): Job =
        scope.launch { requestAIGCCustomize(signKey, param, accessKey, context) }

    fun queryCustomizeTask(signKey: String, jobId: String, accessKey: String): Job =
        scope.launch { requestAiCustomizeResult(signKey, jobId, accessKey, context) }

    fun cancelCustomizeTask(signKey: String, jobId: String, reason: String, accessKey: String): Job =
        scope.launch { cancelAiCustomize(signKey, jobId, reason, accessKey, context) }

    /** Stops every call still running; no callback fires afterwards. */
    fun release() {
        callback = null
        scope.cancel()
    }
}
