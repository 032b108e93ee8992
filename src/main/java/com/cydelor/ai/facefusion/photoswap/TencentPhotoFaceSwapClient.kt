package com.cydelor.ai.facefusion.photoswap

import android.content.Context
import android.util.Log
import com.cydelor.ai.base.AiApiFactory
import com.cydelor.ai.base.AiFaceClient
import com.cydelor.ai.base.AiFaceInitParam
import com.cydelor.ai.base.BaseAiTask
import com.cydelor.ai.facefusion.FaceFusionServer
import com.cydelor.ai.facefusion.FaceFusionService

/**
 * Creates photo face swap tasks on the face-fusion service of [host] (or the app's AI host) and
 * keeps them by projectId and modelId, so a screen that comes back for the same template finds its
 * running task. A task leaves the map when it ends.
 */
class TencentPhotoFaceSwapClient(private val mContext: Context, host: String) : AiFaceClient(mContext, host) {
    private var fusionService: FaceFusionService? = null

    private fun service(): FaceFusionService =
        fusionService ?: AiApiFactory.create(host, FaceFusionService::class.java).also { fusionService = it }

    /** The task kept for this template, or null. */
    fun getTask(projectId: String, modelId: String): TencentPhotoFaceSwapTask? =
        tasks[taskKey(projectId, modelId)] as? TencentPhotoFaceSwapTask

    /**
     * A new task for the template; [sign] is the user's sign key, [isOnline] whether the result is
     * downloaded into [saveDir], [level] the queue level. It replaces a task kept for the same
     * template.
     */
    fun createTask(
        projectId: String,
        modelId: String,
        templateId: String?,
        sign: String,
        isOnline: Boolean,
        saveDir: String,
        level: Int
    ): TencentPhotoFaceSwapTask {
        val param = AiFaceInitParam().apply {
            taskKey = taskKey(projectId, modelId)
            taskId = taskKey
            modelIds = mutableListOf(modelId)
            this.templateId = templateId ?: ""
            signKey = sign
            needDownload = isOnline
            this.saveDir = saveDir
            this.level = level
            extraParams[KEY_PROJECT_ID] = projectId
        }
        return createTask(param) as TencentPhotoFaceSwapTask
    }

    override fun newTask(aiFaceInitParam: AiFaceInitParam): TencentPhotoFaceSwapTask {
        checkParam(aiFaceInitParam)
        val task = TencentPhotoFaceSwapTask(mContext)
        task.setup(
            FaceFusionServer(mContext, service()),
            aiFaceInitParam.extraParams[KEY_PROJECT_ID] ?: "",
            aiFaceInitParam.modelIds.firstOrNull() ?: "",
            aiFaceInitParam.templateId.ifEmpty { null },
            aiFaceInitParam.level
        )
        if (callbacks.isNotEmpty()) task.addTaskListeners(callbacks)
        val key = aiFaceInitParam.taskKey
        task.setTaskStateListener { state, t ->
            if (state >= BaseAiTask.STATE_DONE && tasks[key] === t) {
                Log.d(TAG, "Remove task $key")
                tasks.remove(key)
            }
        }
        tasks[key] = task
        Log.d(TAG, "New task $key")
        return task
    }

    private fun taskKey(projectId: String, modelId: String) = "${projectId}_$modelId"

    companion object {
        private const val TAG = "TencentPhotoSwapClient"
        private const val KEY_PROJECT_ID = "projectId"
    }
}
