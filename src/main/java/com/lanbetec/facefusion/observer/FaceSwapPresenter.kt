/*
 * Drives one face-swap job for the combined-task screen: startTask either starts a new swap task
 * from the intent's input files, adopts a finished task held in AiFaceState when a result path is
 * already known, or reattaches to the held task to report progress. In every case except the
 * known-result path, startTask ends by registering this presenter as the task's face-swap
 * listener. SDK callbacks are then relayed to the presenter's callback, while parameter,
 * face-image, filter and export requests go to AiFaceState's face-swap handler, which makes
 * AiFaceState the shared holder of the template, the task and the handler. After releaseTask the
 * callback is null, so later callbacks no longer reach the UI.
 */
package com.lanbetec.facefusion.observer

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.cydelor.ai.base.AiTaskInput
import com.cydelor.ai.base.AiTaskParams
import com.cydelor.ai.base.BaseAiTask
import com.cydelor.ai.swapface.SwapFaceTask
import com.cydelor.ai.swapface.SwapFaceUrl
import com.cydelor.base.AppSettings
import com.cydelor.base.constance.Const
import com.cydelor.base.util.CryptoUtil
import com.cydelor.base.view.aiface.AiFaceClientManager
import com.cydelor.base.view.aiface.AiFaceState
import com.cydelor.common.utils.LogUtil
import re.ActivityCombineTaskBinding
import resource.R
import swaptask.FaceSwapTaskListener
import tasklevel.TaskLevelProvider
import com.cydelor.common.utils.ToastUtils as ToastUtil
import java.io.File

/**
 * The intent is parsed into base presenter params before construction; the binding is used only to
 * hide hintView.
 */
class FaceSwapPresenter(
    context: Context,
    intent: Intent,
    private val binding: ActivityCombineTaskBinding
) : BaseFaceTaskPresenter(context, parseParams(intent)), FaceSwapTaskListener {
    /**
     * Null until startTask creates or adopts a task; cancelTask releases and clears it, while
     * releaseTask releases it but keeps the reference.
     */
    private var swapTask: BaseAiTask? = null

    init {
        binding.hintView.visibility = View.GONE
    }

    override fun startTask() {
        // Without a template nothing starts and no callback fires.
        val template = templateItem ?: return
        AiFaceClientManager.init(context)
        // A new task is built only when none is held and no earlier result path was passed in;
        // otherwise the code below adopts or reattaches.
        if (swapTask == null && existingResultPath == null) {
            val isFromDialog =
                "open_face_fusion_from_dialog" == source && AiFaceState.isSameTemplate(
                    template
                )
            // When opened from the dialog for the template AiFaceState already holds, a run that
            // is running and not finished blocks a second start with FromDialogFail.
            if (isFromDialog) {
                val usedCount = AiFaceState.isFinished()
                if (!usedCount && AiFaceState.isRunning()) {
                    callback?.onFail(FaceTaskFailState.FromDialogFail)
                    return
                }
            }
            // Shared state is cleared before the new template and task are bound to it.
            AiFaceState.reset()
            var taskError = true
            val paths = inputPaths
            if (!paths.isNullOrEmpty()) {
                val params = mutableListOf<String>()
                // Keeps only non-empty paths whose files exist; for example ["a.jpg", "", "b.jpg"]
                // with only a.jpg on disk yields [a.jpg].
                paths.forEach { path ->
                    if (!TextUtils.isEmpty(path) && File(path).exists()) {
                        params.add(path)
                    }
                }
                if (params.isNotEmpty()) {
                    val saveDir = Const.getSaveDir(context, true)
                    val taskParams = AiTaskParams().apply {
                        modelIds = mutableListOf(template.modelId)
                        userId = AppSettings.getInstance().getUserId() ?: ""
                        userSign = CryptoUtil().getDec("OLI6LfURr24=")
                        isOnline = true
                        this.saveDir = saveDir
                        level = TaskLevelProvider.currentLevel()
                    }
                    swapTask = AiFaceClientManager.swapFaceClient()
                        .createTask(taskParams)
                    AiFaceState.bindTemplate(template)
                    val taskConfigs = AiTaskInput().apply {
                        inputs = params
                        modelIds = mutableListOf(template.modelId)
                    }
                    swapTask!!.start(taskConfigs)
                    taskError = false
                }
            }
            // Reached when inputPaths is null or empty or none of its files exist, and the screen
            // is asked to finish.
            if (taskError) {
                LogUtil.e(tag, tag + "::onCreate params error,finish")
                callback?.onFail(FaceTaskFailState.FinishActivity)
                return
            }

        }
        if (existingResultPath != null) {
            val tempTask = AiFaceState.getTask()
            LogUtil.e(tag, "tencentPhotoFaceSwapTask:${swapTask == null} stateTask:${tempTask is SwapFaceTask}")
            // Adoption needs that no task is held and the shared task is a SwapFaceTask; it is
            // detached from AiFaceState so this presenter owns it, and the known path is delivered
            // as the export result.
            if (swapTask == null && tempTask is SwapFaceTask) {
                swapTask = tempTask
                AiFaceState.detachTask()
                onExportComplete(existingResultPath)
            } else {
                ToastUtil.showToast(context, R.string.task_not_found)
            }
            return
        }
        // Reports current progress at once, 0 when the task gives none, before listening for
        // updates; a freshly started task also comes through here.
        val progress = swapTask?.getProgress() ?: 0f
        callback?.onProgress(progress)
        swapTask!!.addFaceSwapListener(this)
    }

    override fun setParam(key: String, url: String?) {
        AiFaceState.getFaceSwapHandler().setParam(key, url)
    }

    override fun applyFaceImages(inputFaces: List<String?>, configFaces: List<String?>) {
        AiFaceState.getFaceSwapHandler().applyFaceImages(inputFaces, configFaces)
    }

    /**
     * The interface's default startExport runs first, then the shared handler exports with null as
     * its second argument.
     */
    override fun startExport(inputFaces: List<String?>, configFaces: List<String?>) {
        super<FaceSwapTaskListener>.startExport(inputFaces, configFaces)
        AiFaceState.getFaceSwapHandler().startExport(inputFaces, null, configFaces)
    }

    /**
     * After this a new startTask finds no task and builds a fresh one.
     */
    override fun cancelTask() {
        swapTask?.release()
        swapTask = null
        AiFaceState.reset()
    }

    override fun filterPaths(compressedFilePath: List<String?>): List<String?> {
        return AiFaceState.getFaceSwapHandler().filterPaths(compressedFilePath)
    }

    /**
     * The shared handler is updated even when the callback is null, so its progress stays current
     * after releaseTask.
     */
    override fun onProgress(progress: Float) {
        AiFaceState.getFaceSwapHandler().updateProgress(progress)
        callback?.onProgress(progress)
    }

    override fun onStop() {

    }

    /**
     * A failure clears shared state, so a later dialog open is not blocked as a running task.
     */
    override fun onError(code: Int, msg: String?) {
        AiFaceState.reset()
        callback?.onSdkFail(code, msg)
    }

    /**
     * Both completion callbacks end the same way: onComplete first, then ExportFail for a null or
     * empty path, otherwise onExportSuccess with the path.
     */
    override fun onDownloadComplete(
        resultPath: String?,
        maskUrl: SwapFaceUrl
    ) {
        callback?.apply {
            onComplete()
            LogUtil.e(tag, "onDownloadComplete:$resultPath")
            if (resultPath.isNullOrEmpty()) {
                onFail(FaceTaskFailState.ExportFail)
            } else {
                onExportSuccess(resultPath)
            }
        }
    }

    override fun onExportComplete(videoPath: String?) {
        callback?.apply {
            onComplete()
            LogUtil.e(tag, "onDownloadComplete:$videoPath")
            if (videoPath.isNullOrEmpty()) {
                onFail(FaceTaskFailState.ExportFail)
            } else {
                onExportSuccess(videoPath)
            }
        }
    }

    /**
     * The callback is dropped before the release; swapTask is not nulled and AiFaceState is not
     * reset, unlike cancelTask.
     */
    override fun releaseTask() {
        callback = null
        swapTask?.release()
    }
}
