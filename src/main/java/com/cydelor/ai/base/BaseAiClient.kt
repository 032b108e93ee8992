package com.cydelor.ai.base

import android.content.Context
import com.cydelor.ai.downloader.Downloader
import listener.AiTaskListener
import java.util.concurrent.ConcurrentHashMap

/**
 * Creates the tasks of one family and keeps them by key, so a screen that comes back finds its
 * running task. The AI host is [host] when given, else the app's own host setting
 * ([AiApiFactory.resolveHost]). The service and the downloader are built once and shared.
 */
abstract class BaseAiClient(context: Context, host: String) {
    protected val clientContext: Context = context
    val host: String = AiApiFactory.resolveHost(host)
    val mHost: String get() = host
    val baseUrl: String get() = host

    var aigcApiService: AigcApiService? = null
    var apiService: AigcApiService?
        get() = aigcApiService
        set(value) { aigcApiService = value }
    var mService: AigcApiService?
        get() = aigcApiService
        set(value) { aigcApiService = value }
    var aigcService: AigcApiService?
        get() = aigcApiService
        set(value) { aigcApiService = value }

    var downloader: Downloader? = null
    var mDownloader: Downloader?
        get() = downloader
        set(value) { downloader = value }

    var connectTimeout: Long = DEFAULT_TIMEOUT
    var readTimeout: Long = DEFAULT_TIMEOUT
    val downloadTimeout: Long get() = connectTimeout
    val downloadInterval: Long get() = readTimeout

    val tasks: MutableMap<String, BaseAiTask> = ConcurrentHashMap()
    val mTaskMap: MutableMap<String, BaseAiTask> get() = tasks

    val callbacks: MutableList<AiTaskListener> = mutableListOf()
    val taskListeners: MutableList<AiTaskListener> get() = callbacks
    val interceptors: MutableList<AiTaskListener> = mutableListOf()

    /** Input images the client holds for its next task. */
    val mImages: MutableList<String> = mutableListOf()
    var mCurrentParam: AiFaceInitParam? = null

    fun createAigcApiService(host: String): AigcApiService = AiApiFactory.create(host, AigcApiService::class.java)
    fun createService(host: String): AigcApiService = createAigcApiService(host)
    fun createApiService(host: String): AigcApiService = createAigcApiService(host)

    /** Remembers [param] as the current one; a task needs a key. */
    fun checkParam(param: AiFaceInitParam) {
        if (param.taskId.isEmpty()) param.taskId = param.taskKey
        if (param.taskKey.isEmpty()) param.taskKey = param.taskId
        mCurrentParam = param
    }

    /** The client's own task, set up from [aiFaceInitParam]. */
    protected abstract fun newTask(aiFaceInitParam: AiFaceInitParam): BaseAiTask

    /** Creates the task for [aiFaceInitParam]; the task carries that param as its initParam. */
    fun createTask(aiFaceInitParam: AiFaceInitParam): BaseAiTask {
        val task = newTask(aiFaceInitParam)
        task.initParam = aiFaceInitParam
        if (task.uploadHost.isEmpty()) task.uploadHost = host
        if (task.downloader == null && aiFaceInitParam.needDownload) {
            if (downloader == null) downloader = Downloader(connectTimeout, readTimeout)
            task.downloader = downloader
        }
        return task
    }

    /** Creates the task for a screen's [params] and keeps it under params.taskKey. */
    open fun createTask(params: AiTaskParams): BaseAiTask {
        val init = params.toInitParam()
        val task = createTask(init)
        task.taskType = params.taskType ?: task.taskType
        tasks[init.taskKey] = task
        return task
    }

    fun getTask(key: String): BaseAiTask? = tasks[key]

    fun removeTask(key: String): BaseAiTask? = tasks.remove(key)

    fun addCallback(listener: AiTaskListener) {
        if (!callbacks.contains(listener)) callbacks.add(listener)
    }

    fun setImages(images: List<String>) {
        mImages.clear()
        mImages.addAll(images)
    }

    companion object {
        const val DEFAULT_TIMEOUT = 300_000L
    }
}

/** A client whose tasks are [AiFaceTask]s. */
abstract class AiFaceClient(context: Context, host: String) : BaseAiClient(context, host) {
    abstract override fun newTask(aiFaceInitParam: AiFaceInitParam): AiFaceTask
}
