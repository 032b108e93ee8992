/*
 * Runs an image-to-video job keyed by the template's resource id and the user id. startTask first
 * looks up a task under that key in the image-to-video client, so reopening the screen reattaches
 * to a job already under way; only when none exists and no result path was passed does it build
 * AiTaskParams and AiTaskInput from the template and the RefToVideoTaskItem in the intent and
 * start a new one. A known result path is delivered at once, adopting a task from AiFaceState when
 * the client has none. cancelTask and releaseTask both remove the keyed task from the client,
 * while onStop hands the task to AiFaceState.recycleTask.
 */
package com.lanbetec.facefusion.observer

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.cydelor.ai.base.AiTaskInput
import com.cydelor.ai.base.AiTaskParams
import com.cydelor.ai.base.BaseAiTask
import com.cydelor.ai.image2video.Image2VideoTask
import com.cydelor.ai.image2video.P2Type
import com.cydelor.base.AppSettings
import com.cydelor.base.bean.RefToVideoTaskItem
import com.cydelor.base.constance.Const
import com.cydelor.base.util.CryptoUtil
import com.cydelor.base.view.aiface.AiFaceClientManager
import com.cydelor.base.view.aiface.AiFaceState
import com.cydelor.common.utils.LogUtil
import resource.R
import tasklevel.TaskLevelProvider
import com.cydelor.common.utils.ToastUtils as ToastUtil
import java.io.File

class RefToVideoPresenter(context: Context, intent: Intent) :
    BaseFaceTaskPresenter(context, parseParams(intent)) {
    private var task: BaseAiTask? = null
    /**
     * Optional; when absent, level, device token, prompt and ratio fall back to defaults and no
     * style or video-url params are sent.
     */
    private val taskItem: RefToVideoTaskItem? =
        intent.getParcelableExtra("intent_key_ref_to_video_task_item")

    /**
     * Returns null rather than an empty map, so videoUrlParams is set only when the item has a
     * non-empty videoUrls list.
     */
    private fun buildVideoUrlParams(): HashMap<String, Any?>? {
        val params = hashMapOf<String, Any?>()
        taskItem?.videoUrls?.takeIf { it.isNotEmpty() }?.let { params["videoUrls"] = it }
        return params.takeIf { it.isNotEmpty() }
    }

    /**
     * 将 RefToVideoTaskItem 中的可选字段构建为 styleParams
     */
    private fun buildExtraParams(): HashMap<String, String> {
        // Each field is added only when non-blank, so an item whose five fields are all blank or
        // null gives an empty map and createVideoTask then leaves styleParams unset.
        val extra = hashMapOf<String, String>()
        taskItem?.movementAmplitude?.takeIf { it.isNotBlank() }
            ?.let { extra["movementAmplitude"] = it }
        taskItem?.example?.takeIf { it.isNotBlank() }
            ?.let { extra["example"] = it }
        taskItem?.groupResource?.takeIf { it.isNotBlank() }
            ?.let { extra["groupResource"] = it }
        taskItem?.s3Path?.takeIf { it.isNotBlank() }
            ?.let { extra["s3Path"] = it }
        taskItem?.entrance?.takeIf { it.isNotBlank() }
            ?.let { extra["entrance"] = it }
        return extra
    }

    /**
     * 构建任务创建参数（AiTaskParams）
     */
    private fun createTaskParams(saveDir: String): AiTaskParams {
        // A missing user id becomes an empty string here as in buildTaskKey, so both see the same
        // id.
        val currentUserId = AppSettings.getInstance().getUserId() ?: ""
        return AiTaskParams().apply {
            // The same key later finds this task through getTask and removes it in cancelTask and
            // releaseTask.
            taskKey = buildTaskKey()
            modelId = templateItem!!.resId.toString()
            userId = currentUserId
            userSign = CryptoUtil().getDec("OLI6LfURr24=")
            isOnline = true
            this.saveDir = saveDir
            isWaterMark = false
            taskType = P2Type.AiVideoUnify
            // The item's level and device token take precedence over the global level and an empty
            // token.
            level = taskItem?.level ?: TaskLevelProvider.currentLevel()
            deviceToken = taskItem?.deviceToken ?: ""
            // The timeout is 30 times the polling interval, so about 30 polls fit before it
            // expires.
            pollingInterval = 500L
            pollingTimeout = 15000L
            extraParams = null
        }
    }

    /**
     * 构建任务执行参数（AiTaskInput），用于传入图片路径、prompt 等业务参数
     */
    private fun createVideoTask(inputPaths: List<String>): AiTaskInput {
        return AiTaskInput().apply {
            inputs = inputPaths
            prompt = taskItem?.prompt ?: ""
            // Defaults to a 1:1 ratio when the item or its ratio is missing.
            ratio = taskItem?.ratio ?: "1:1"
            targetInfo = P2Type.AiVideoUnify
            buildExtraParams().takeIf { it.isNotEmpty() }?.let { styleParams = it }
            buildVideoUrlParams()?.let { videoUrlParams = it }
        }
    }

    /**
     * For example resId 42 and user id "u1" give "42_u1"; with no user id the key is "42_".
     */
    private fun buildTaskKey(): String {
        return  "${templateItem!!.resId}_${AppSettings.getInstance().getUserId() ?: ""}"
    }

    override fun startTask() {
        val item = templateItem ?: return
        AiFaceClientManager.init(context)
        // Looked up on every start, so a job created earlier under the same key is reused instead
        // of started again.
        task = AiFaceClientManager.image2VideoClient().getTask(buildTaskKey())
        if (task == null && existingResultPath == null) {
            val isFromDialog =
                "open_face_fusion_from_dialog" == source && AiFaceState.isSameTemplate(
                    item
                )
            // When opened from the dialog for the template AiFaceState holds, an unfinished
            // running job stops this start with FromDialogFail.
            if (isFromDialog) {
                val usedCount = AiFaceState.isFinished()
                if (!usedCount && AiFaceState.isRunning()) {
                    callback?.onFail(FaceTaskFailState.FromDialogFail)
                    return
                }
            }
            AiFaceState.reset()
            var taskError = true
            val paths = inputPaths
            if (!paths.isNullOrEmpty()) {
                val params = mutableListOf<String>()
                // Only non-empty paths of existing files become inputs; if none remain, the screen
                // is asked to finish.
                paths.forEach { path ->
                    if (!TextUtils.isEmpty(path) && File(path).exists()) {
                        params.add(path)
                    }
                }
                if (params.isNotEmpty()) {
                    val saveDir = Const.getSaveDir(context, true)
                    val taskParams = createTaskParams(saveDir)
                    val videoTask = createVideoTask(params)

                    task = AiFaceClientManager.image2VideoClient().createTask(taskParams)
                    AiFaceState.bindTemplate(item)
                    task!!.start(videoTask)
                    taskError = false
                }
            }
            if (taskError) {
                Log.e(tag, tag + "::onCreate params error,finish")
                callback?.onFail(FaceTaskFailState.FinishActivity)
                return
            }
        }
        if (existingResultPath != null) {
            val tempTask = AiFaceState.getTask()
            Log.d(
                tag,
                "RefToVideo: task=${task == null} tempTask=${tempTask is Image2VideoTask}"
            )
            // A task found through the client key also counts, so the known result is delivered
            // whenever any task is held, and the toast appears only when neither source has one.
            if (task == null && tempTask is Image2VideoTask) {
                task = tempTask
                AiFaceState.detachTask()
            }
            if (task != null) {
                onExportComplete(existingResultPath)
            } else {
                ToastUtil.showToast(context, R.string.task_not_found)
            }
            return
        }
        // With no task only 0 is reported and no listener is added.
        val progress = task?.getProgress() ?: 0f
        callback?.onProgress(progress)
        task?.addListener(this)
    }

    /**
     * The task is cancelled, not released, and the field keeps it; removing the key means the next
     * startTask finds nothing and starts anew.
     */
    override fun cancelTask() {
        task?.cancel()
        AiFaceState.reset()
        // 取消时清除任务
        AiFaceClientManager.image2VideoClient().removeTask(buildTaskKey())
    }

    /**
     * Hands the task to AiFaceState.recycleTask and forgets it here; unless the key was removed,
     * startTask can find it again through the client.
     */
    override fun onStop() {
        AiFaceState.recycleTask(task)
        task = null
    }

    override fun onExportComplete(videoPath: String?) {
        callback?.apply {
            onComplete()
            Log.d(tag, "onDownloadComplete:$videoPath")
            if (videoPath.isNullOrEmpty()) {
                onFail(FaceTaskFailState.ExportFail)
            } else {
                onExportSuccess(videoPath)
            }
        }
    }

    override fun releaseTask() {
        LogUtil.d(tag, "releaseTask RefToVideo")
        // The callback is cleared first so nothing reaches the UI while the task is released and
        // dropped from the client.
        callback = null
        task?.release()
        // 释放时清除任务
        AiFaceClientManager.image2VideoClient().removeTask(buildTaskKey())
        task = null
    }
}
