/*
 * Runs the photo face-swap flow with the same branches as the other presenters, but tasks are
 * looked up in the photo face-swap client by the template's projectId and modelId and created from
 * project, model and template ids, a user sign, a flag, the save directory and the level. A new
 * task starts through startSwap with taskListener and then, like a reattached task, gets this
 * presenter added through addListener. A known result path adopts a task from AiFaceState when the
 * client has none. cancelTask releases the task and resets AiFaceState; onStop does nothing.
 */
package com.lanbetec.facefusion.observer

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.cydelor.ai.facefusion.photoswap.TencentPhotoFaceSwapTask
import com.cydelor.base.constance.Const
import com.cydelor.base.util.CryptoUtil
import com.cydelor.base.view.aiface.AiFaceClientManager
import com.cydelor.base.view.aiface.AiFaceState
import re.ActivityCombineTaskBinding
import resource.R
import tasklevel.TaskLevelProvider
import com.cydelor.common.utils.ToastUtils as ToastUtil
import java.io.File

class TencentPhotoSwapPresenter(
    context: Context,
    intent: Intent,
    private val binding: ActivityCombineTaskBinding
) :
    BaseFaceTaskPresenter(context, parseParams(intent)) {
    /**
     * Null until startTask finds, creates or adopts a task; only cancelTask sets it back to null.
     */
    private var swapTask: TencentPhotoFaceSwapTask? = null


    init {
        // The hint view is never shown for this task type.
        binding.hintView.visibility = View.GONE
    }


    override fun startTask() {
        // Without a template nothing starts and no callback fires.
        templateItem ?: return
        AiFaceClientManager.init(context)
        val tencentPhotoSwapClient = AiFaceClientManager.tencentPhotoFaceSwapClient()
        val baseHitFaceKey: String = templateItem!!.projectId
        // Looking up by projectId and modelId lets a reopened screen for the same template
        // reattach to its task.
        swapTask = tencentPhotoSwapClient.getTask(baseHitFaceKey, templateItem!!.modelId)
        if (swapTask == null && existingResultPath == null) {
            val isFromDialog =
                "open_face_fusion_from_dialog" == source && AiFaceState.isSameTemplate(templateItem!!)
            // An unfinished running job for the same template opened from the dialog stops this
            // start with FromDialogFail.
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
                // Keeps only non-empty paths whose files exist; if none remain, the screen is
                // asked to finish.
                paths.forEach { path ->
                    if (!TextUtils.isEmpty(path) && File(path).exists()) {
                        params.add(path)
                    }
                }
                if (params.isNotEmpty()) {
                    val saveDir = Const.getSaveDir(context, true)
                    val level = TaskLevelProvider.currentLevel()
                    val tencentSwapClient = AiFaceClientManager.tencentPhotoFaceSwapClient()

                    val projectId = templateItem!!.projectId
                    val modelId = templateItem!!.modelId
                    val templateId = templateItem!!.templateId
                    val userSign = CryptoUtil().getDec("OLI6LfURr24=")
                    swapTask =
                        tencentSwapClient.createTask(
                            projectId,
                            modelId,
                            templateId,
                            userSign,
                            true,
                            saveDir,
                            level
                        )
                    AiFaceState.bindTemplate(templateItem)
                    // A new task reaches the addListener call below too, so it reports to both
                    // taskListener and this presenter.
                    swapTask!!.startSwap(params, taskListener)
                    taskError = false
                }
            }
            if (taskError) {
                Log.e(tag, tag + "::onCreate params error,finish")
                callback?.onFail(FaceTaskFailState.FinishActivity)
                return
            }
        }
        // The client's task, or else the finished task adopted from AiFaceState and detached there,
        // has its result path delivered directly.
        if (existingResultPath != null) {
            val tempTask = AiFaceState.getTask()
            Log.e(tag, "tencentPhotoFaceSwapTask:${swapTask == null} stateTask:${tempTask is TencentPhotoFaceSwapTask}")
            if (swapTask == null && tempTask is TencentPhotoFaceSwapTask) {
                swapTask = tempTask
                AiFaceState.detachTask()
            }
            if (swapTask != null) {
                onExportComplete(existingResultPath)
            } else {
                ToastUtil.showToast(context, R.string.task_not_found)
            }
            return
        }
        // Reports current progress at once, 0 when the task gives none, then listens for updates.
        val progress = swapTask?.getProgress() ?: 0f
        callback?.onProgress(progress)
        swapTask!!.addListener(this)
    }

    /**
     * After this a new startTask has no held task and looks up or builds one.
     */
    override fun cancelTask() {
        swapTask?.release()
        swapTask = null
        AiFaceState.reset()
    }

    override fun onStop() {

    }

    /**
     * onComplete always runs first, then ExportFail for a null or empty path, otherwise
     * onExportSuccess with the path.
     */
    override fun onExportComplete(videoPath: String?) {
        callback?.apply {
            onComplete()
            Log.e(tag, "onDownloadComplete:$videoPath")
            if (videoPath.isNullOrEmpty()) {
                onFail(FaceTaskFailState.ExportFail)
            } else {
                onExportSuccess(videoPath)
            }
        }
    }

    /**
     * The callback is dropped before the release; swapTask stays set and AiFaceState is not reset,
     * unlike cancelTask.
     */
    override fun releaseTask() {
        callback = null
        swapTask?.release()
    }

}
