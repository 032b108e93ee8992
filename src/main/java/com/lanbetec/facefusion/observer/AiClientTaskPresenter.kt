package com.lanbetec.facefusion.observer

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.cydelor.ai.base.AiTaskInput
import com.cydelor.ai.base.AiTaskParams
import com.cydelor.ai.base.BaseAiClient
import com.cydelor.ai.base.BaseAiTask
import com.cydelor.base.AppSettings
import com.cydelor.base.constance.Const
import com.cydelor.base.util.CryptoUtil
import com.cydelor.base.view.aiface.AiFaceClientManager
import com.cydelor.base.view.aiface.AiFaceState
import resource.R
import tasklevel.TaskLevelProvider
import com.cydelor.common.utils.ToastUtils as ToastUtil
import org.json.JSONObject
import java.io.File

/**
 * A presenter whose task is one task of an AI client, kept in the client under the template's key
 * so that a screen that comes back reattaches to it. Subclasses name the client and the task type.
 */
abstract class AiClientTaskPresenter(context: Context, protected val intent: Intent) :
    BaseFaceTaskPresenter(context, parseParams(intent)) {
    protected var task: BaseAiTask? = null

    protected abstract fun client(): BaseAiClient

    /** The task family handed to the client (e.g. a P2Type); null = the client's own. */
    protected open val taskType: Any? = null

    /** The extra fields sent with the create request. */
    protected open fun styleParams(): HashMap<String, String>? = null

    /**
     * The tool's or editor's parameters ("tool_params" / "aigc_params", a JSON object) as strings;
     * an absent or unreadable extra gives none.
     */
    protected fun intentJsonParams(): HashMap<String, String>? {
        val raw = intent.getStringExtra("tool_params") ?: intent.getStringExtra("aigc_params") ?: return null
        val json = runCatching { JSONObject(raw) }.getOrNull() ?: return null
        val params = HashMap<String, String>()
        json.keys().forEach { key -> params[key] = json.opt(key)?.toString().orEmpty() }
        return params.takeIf { it.isNotEmpty() }
    }

    private fun taskKey(): String =
        "${templateItem!!.resId}_${AppSettings.getInstance().getUserId() ?: ""}"

    override fun startTask() {
        val item = templateItem ?: return
        AiFaceClientManager.init(context)
        task = client().getTask(taskKey())
        if (task == null && existingResultPath == null) {
            if ("open_face_fusion_from_dialog" == source && AiFaceState.isSameTemplate(item)
                && !AiFaceState.isFinished() && AiFaceState.isRunning()
            ) {
                callback?.onFail(FaceTaskFailState.FromDialogFail)
                return
            }
            AiFaceState.reset()
            val paths = inputPaths.orEmpty().filter { !TextUtils.isEmpty(it) && File(it).exists() }
            if (paths.isEmpty()) {
                callback?.onFail(FaceTaskFailState.FinishActivity)
                return
            }
            val params = AiTaskParams().apply {
                taskKey = taskKey()
                modelId = item.modelId.ifEmpty { item.resId.toString() }
                modelIds = mutableListOf(modelId)
                userId = AppSettings.getInstance().getUserId() ?: ""
                userSign = CryptoUtil().getDec("OLI6LfURr24=")
                isOnline = true
                saveDir = Const.getSaveDir(context, true)
                taskType = this@AiClientTaskPresenter.taskType
                level = TaskLevelProvider.currentLevel()
                extraParams = hashMapOf("projectId" to item.projectId)
            }
            task = client().createTask(params)
            AiFaceState.bindTemplate(item)
            task!!.addListener(taskListener)
            task!!.start(AiTaskInput().apply {
                inputs = paths
                modelIds = mutableListOf(params.modelId)
                prompt = item.prompt ?: ""
                targetInfo = taskType
                styleParams = styleParams()
            })
        }
        if (existingResultPath != null) {
            val kept = AiFaceState.getTask()
            if (task == null && kept != null) {
                task = kept
                AiFaceState.detachTask()
            }
            if (task != null) {
                onExportComplete(existingResultPath)
            } else {
                ToastUtil.showToast(context, R.string.task_not_found)
            }
            return
        }
        callback?.onProgress(task?.getProgress() ?: 0f)
        task?.addListener(this)
    }

    override fun cancelTask() {
        task?.cancel()
        AiFaceState.reset()
        templateItem?.let { client().removeTask(taskKey()) }
    }

    /** The task goes to AiFaceState, so a later releaseTask leaves it alone. */
    override fun onStop() {
        task?.removeListener(this)
        AiFaceState.recycleTask(task)
        task = null
    }

    override fun releaseTask() {
        callback = null
        task?.release()
        templateItem?.let { client().removeTask(taskKey()) }
        task = null
    }
}
