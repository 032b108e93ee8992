package com.cydelor.base.view.aiface

import com.cydelor.ai.base.BaseAiTask
import com.cydelor.base.bean.TemplateItem

/**
 * The face task in progress, shared by the screens that start and follow it: its template, whether
 * it runs or finished, why it failed, and the task itself while no screen holds it (left running
 * in the background, or handed over with its result).
 */
object AiFaceState {
    private var taskType: Int = 0
    private var running = false
    private var finished = false
    private var failType = 0
    private var template: TemplateItem? = null
    private var task: BaseAiTask? = null
    private val faceSwapHandler = FaceSwapHandler()

    @JvmStatic fun getTaskType(): Int = taskType
    @JvmStatic fun setTaskType(type: Int) { taskType = type }
    @JvmStatic fun isRunning(): Boolean = running
    @JvmStatic fun setRunning(value: Boolean) { running = value }
    @JvmStatic fun isFinished(): Boolean = finished
    @JvmStatic fun getFailType(): Int = failType
    @JvmStatic fun setFailType(type: Int) { failType = type }
    @JvmStatic fun getFaceSwapHandler(): FaceSwapHandler = faceSwapHandler

    /** A task for [item] starts. */
    @JvmStatic
    fun bindTemplate(item: TemplateItem?) {
        template = item
        running = true
        finished = false
        failType = 0
    }

    /** The bound task made its result. */
    @JvmStatic
    fun markFinished() {
        running = false
        finished = true
    }

    /** True when the bound task is for the same template (same resId and category). */
    @JvmStatic
    fun isSameTemplate(item: TemplateItem): Boolean {
        val bound = template ?: return false
        return bound.resId == item.resId && bound.category == item.category
    }

    /** The task no screen holds now, or null. */
    @JvmStatic fun getTask(): BaseAiTask? = task

    /** Keeps [value] (replacing and releasing an earlier one). */
    @JvmStatic
    fun recycleTask(value: BaseAiTask?) {
        if (task != null && task !== value) task?.release()
        task = value
    }

    /** A screen took the kept task over: it is forgotten here, not released. */
    @JvmStatic fun detachTask() { task = null }

    /** Forgets everything; a kept task is released. */
    @JvmStatic
    fun reset() {
        task?.release()
        task = null
        template = null
        running = false
        finished = false
        failType = 0
        faceSwapHandler.clear()
    }
}

/**
 * The face choices of a face swap: which input face goes onto which template face, the faces set
 * one by one (template face key to image URL), and the progress of the export.
 */
class FaceSwapHandler {
    val params = LinkedHashMap<String, String?>()
    var inputFaces: List<String?> = emptyList()
        private set
    var configFaces: List<String?> = emptyList()
        private set
    var maskFaces: List<String?>? = null
        private set
    var progress = 0f
        private set

    fun setParam(key: String, url: String?) {
        params[key] = url
    }

    fun applyFaceImages(inputFaces: List<String?>, configFaces: List<String?>) {
        this.inputFaces = inputFaces
        this.configFaces = configFaces
    }

    fun startExport(inputFaces: List<String?>, maskFaces: List<String?>?, configFaces: List<String?>) {
        applyFaceImages(inputFaces, configFaces)
        this.maskFaces = maskFaces
        progress = 0f
    }

    /** The inputs to upload: the non-empty ones. */
    fun filterPaths(paths: List<String?>): List<String?> = paths.filter { !it.isNullOrEmpty() }

    fun updateProgress(value: Float) {
        progress = value
    }

    fun clear() {
        params.clear()
        inputFaces = emptyList()
        configFaces = emptyList()
        maskFaces = null
        progress = 0f
    }
}
