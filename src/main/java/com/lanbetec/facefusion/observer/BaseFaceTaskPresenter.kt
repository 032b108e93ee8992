package com.lanbetec.facefusion.observer

import android.content.Context
import android.content.Intent
import android.util.Log
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.view.aiface.AiFaceState
import listener.AiTaskListener

/**
 * Runs one AI task for the generation screen and reports it to [callback]. The screen's preload
 * task calls [setCallback], [start], then [stop] (result shown), [cancelTask] (given up) or
 * [runInBackground] (left for the home screen). Subclasses create or reattach their task in
 * [startTask] and listen to it as an [AiTaskListener].
 */
abstract class BaseFaceTaskPresenter(
    protected val context: Context,
    private val params: Params
) : AiTaskListener {

    /** What the screen's intent hands the presenter. */
    class Params(
        val templateItem: TemplateItem?,
        val inputPaths: List<String>?,
        /** "face_fusion_from": where the screen was opened from. */
        val source: String?,
        /** A result a finished task already made (from the running-task dialog). */
        val existingResultPath: String?
    )

    /** What the screen hears from the presenter. */
    interface FaceTaskCallback {
        fun onProgress(progress: Float)
        fun onExportSuccess(path: String)
        fun onRunningChanged(running: Boolean)
        fun onFail(status: FaceTaskFailState)
        fun onSdkFail(code: Int, msg: String?)
        fun onComplete()
    }

    protected val tag: String = javaClass.simpleName
    var callback: FaceTaskCallback? = null
    private var taskId: String? = null

    val templateItem: TemplateItem? get() = params.templateItem
    val inputPaths: List<String>? get() = params.inputPaths
    val source: String? get() = params.source
    val existingResultPath: String? get() = params.existingResultPath

    /** Follows the task for the shared [AiFaceState] (running, finished, failed). */
    val taskListener: AiTaskListener = object : AiTaskListener {
        override fun onStart() = AiFaceState.setRunning(true)
        override fun onExportComplete(path: String?) = AiFaceState.markFinished()
        override fun onError(code: Int, msg: String?) = AiFaceState.setRunning(false)
        override fun onCancel() = AiFaceState.setRunning(false)
    }

    fun start() {
        callback?.onRunningChanged(true)
        startTask()
    }

    /** The result is taken over by the preview: the task is handed back and released. */
    fun stop() {
        onStop()
        releaseTask()
    }

    /** The screen leaves while the task goes on: it stays with [AiFaceState] for later. */
    fun runInBackground() {
        callback = null
        onStop()
    }

    fun getTaskId(): String? = taskId
    fun getMvFrom(): String? = source
    fun getPhotoPaths(): ArrayList<String> = ArrayList(inputPaths.orEmpty())

    protected abstract fun startTask()
    abstract fun cancelTask()
    abstract fun onStop()
    abstract fun releaseTask()

    override fun onTaskCreated(taskId: String) {
        this.taskId = taskId
    }

    override fun onProgress(progress: Float) {
        callback?.onProgress(progress)
    }

    override fun onError(code: Int, msg: String?) {
        Log.d(tag, "task error $code $msg")
        callback?.onRunningChanged(false)
        callback?.onSdkFail(code, msg)
    }

    /** The result file (or nothing: the export failed). */
    override fun onExportComplete(videoPath: String?) {
        callback?.apply {
            onComplete()
            if (videoPath.isNullOrEmpty()) {
                onFail(FaceTaskFailState.ExportFail)
            } else {
                onExportSuccess(videoPath)
            }
        }
    }

    companion object {
        fun parseParams(intent: Intent): Params = Params(
            intent.getParcelableExtra("key_mv_entry_info"),
            intent.getStringArrayListExtra("intent_photo_path"),
            intent.getStringExtra("face_fusion_from"),
            intent.getStringExtra("fusion_resource_path")
        )
    }
}
