/*
 * Runs one AI job as a chain of steps on IO coroutines: start checks, compresses and uploads local
 * inputs, onInputsReady calls the subclass's createServerTask, onServerTaskCreated starts polling,
 * and each onServerTaskResult either schedules the next delayed query or ends the job. A job ends
 * in exactly one of finishWith, fail or markCancelled; each returns early once a final state is
 * set, so only the first ending is reported. status is written directly on the calling thread,
 * while every listener call is posted to the main looper in order. Only one poll coroutine is
 * pending at a time, because the next one is scheduled only after a query answer arrives.
 */
package com.cydelor.ai.base

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.cydelor.ai.compressor.Compressor
import com.cydelor.ai.constants.AiErrorCode
import com.cydelor.ai.downloader.Downloader
import com.cydelor.ai.downloader.UploaderTask
import com.cydelor.ai.util.FileValidator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import listener.AiTaskListener
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One AI job: compress the inputs → upload them → create the server task → poll it until it is
 * done → download the result. The steps that talk to a task family's own endpoints are the open
 * [createServerTask], [queryServerTask] and [cancelServerTask]; a subclass answers them by calling
 * [onServerTaskCreated], [onServerTaskResult] and [onServerError]. State changes and results reach
 * the listeners on the main thread; a state >= [STATE_DONE] is final.
 */
abstract class BaseAiTask(protected val mContext: Context) {
    /**
     * Written from IO coroutines and read from the main thread and callbacks, so it is volatile.
     */
    @Volatile
    var status: Int = STATE_IDLE
        protected set
    /**
     * Only rises; see setProgress.
     */
    @Volatile
    private var progressValue: Float = 0f
    var taskId: String = ""
    var taskType: Any? = null
    var resultUrl: String? = null
        protected set
    var resultPath: String? = null
        protected set
    var errorCode: Int = 0
        protected set
    var errorMsg: String? = null
        protected set

    /** Set by the client. */
    var initParam: AiFaceInitParam = AiFaceInitParam()
    var input: AiTaskInput = AiTaskInput()
        protected set
    var uploadHost: String = ""
    var downloader: Downloader? = null
    var compressConfig: CompressConfig? = CompressConfig()

    /**
     * A copy-on-write list lets main-thread notifications iterate while other threads add or
     * remove listeners.
     */
    protected val listeners = CopyOnWriteArrayList<AiTaskListener>()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others in this scope.
     */
    protected val taskScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Holds the latest poll coroutine only; cancel stops its pending delay.
     */
    private var pollJob: Job? = null
    /**
     * Set when the server task is created; timeout and poll count are measured from there.
     */
    private var pollStartedAt = 0L
    private var pollCount = 0
    private var stateListener: ((Int, BaseAiTask) -> Unit)? = null

    fun getProgress(): Float = progressValue

    fun isFinished(): Boolean = status >= STATE_DONE

    fun addListener(listener: AiTaskListener?) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: AiTaskListener?) {
        listeners.remove(listener)
    }

    fun addTaskListeners(list: Collection<AiTaskListener>) = list.forEach { addListener(it) }
    fun addCallbacks(list: Collection<AiTaskListener>) = addTaskListeners(list)
    fun setInterceptors(list: Collection<AiTaskListener>) = addTaskListeners(list)
    fun addFaceSwapListener(listener: AiTaskListener?) = addListener(listener)

    fun setTaskStateListener(listener: ((Int, BaseAiTask) -> Unit)?) {
        stateListener = listener
    }

    /** Starts the job on [input]: inputs that are local files are compressed and uploaded first. */
    open fun start(input: AiTaskInput) {
        // A running task ignores start; an idle or finished task (done, failed or cancelled)
        // starts again from scratch.
        if (status != STATE_IDLE && !isFinished()) return
        this.input = input
        status = STATE_IDLE
        progressValue = 0f
        errorCode = 0
        errorMsg = null
        notifyMain { it.onStart() }
        taskScope.launch {
            val paths = input.inputs
            val local = paths.filter { !it.startsWith("http://") && !it.startsWith("https://") }
            if (local.isEmpty()) {
                onInputsReady(paths)
                return@launch
            }
            // One missing local file fails the whole start before anything is compressed.
            if (local.any { !FileValidator.isValid(it) }) {
                fail(AiErrorCode.FILE_NOT_EXIST, "file does not exist!")
                return@launch
            }
            setState(STATE_COMPRESS)
            val compressed = paths.map { p ->
                val cfg = compressConfig
                // Remote paths and a null compressConfig keep the path as it is; a compression
                // error also falls back to the original path.
                if (cfg == null || p.startsWith("http")) p
                else runCatching { Compressor.compress(mContext, File(p), cfg).absolutePath }.getOrDefault(p)
            }
            setState(STATE_UPLOAD)
            val uploader = UploaderTask(mContext, uploadHost)
            // UploadException keeps its own code; any other exception becomes UPLOAD_FAILED.
            val urls = try {
                uploader.uploadSync(initParam.userId, initParam.signKey, compressed)
            } catch (e: UploaderTask.UploadException) {
                fail(e.code, e.message); return@launch
            } catch (e: Exception) {
                fail(AiErrorCode.UPLOAD_FAILED, e.message); return@launch
            }
            // A cancel during the upload ends the job here, so no server task is created.
            if (status == STATE_CANCELLED) return@launch
            // The same uploaded URL list is passed for all three arguments.
            notifyMain { it.onUploadComplete(urls.toMutableList(), urls.toMutableList(), urls.toMutableList()) }
            onInputsReady(urls)
        }
    }

    private fun onInputsReady(urls: List<String>) {
        if (status == STATE_CANCELLED) return
        setState(STATE_CREATE)
        // An exception from the subclass, such as a missing server, is reported as CREATE_FAILED.
        try {
            createServerTask(urls, input)
        } catch (e: Exception) {
            fail(AiErrorCode.CREATE_FAILED, e.message)
        }
    }

    /** Sends the create request for the uploaded [imageUrls]; answer with [onServerTaskCreated]. */
    protected abstract fun createServerTask(imageUrls: List<String>, input: AiTaskInput)

    /** Sends one query for [taskId]; answer with [onServerTaskResult]. */
    protected abstract fun queryServerTask(taskId: String)

    /** Sends the cancel request for [taskId] (the result is not waited for). */
    protected open fun cancelServerTask(taskId: String) {}

    /** The server accepted the task: polling starts. */
    protected fun onServerTaskCreated(id: String) {
        // The create reply came after a cancel: the new server task is cancelled at once and never
        // polled.
        if (status == STATE_CANCELLED) {
            cancelServerTask(id); return
        }
        taskId = id
        notifyMain { it.onTaskCreated(id) }
        setState(STATE_PROCESSING)
        pollStartedAt = System.currentTimeMillis()
        pollCount = 0
        schedulePoll()
    }

    private fun schedulePoll() {
        pollJob = taskScope.launch {
            // The wait comes before each query, so the first query follows one interval; the floor
            // of 1 ms keeps an interval of 0 or less from looping with no delay.
            delay(initParam.interval.coerceAtLeast(1L))
            // A cancel or failure during the wait means no query is sent.
            if (isFinished()) return@launch
            val elapsed = System.currentTimeMillis() - pollStartedAt
            val maxCount = initParam.count
            // Either limit ends the job, e.g. a 3000 ms interval and 300000 ms timeout give count
            // 100; a count of 0 or less leaves only the time limit, and the server task is
            // cancelled before TIMEOUT is reported.
            if (elapsed >= initParam.timeout || (maxCount > 0 && pollCount >= maxCount)) {
                cancelServerTask(taskId)
                fail(AiErrorCode.TIMEOUT, "task timeout")
                return@launch
            }
            pollCount++
            try {
                queryServerTask(taskId)
            } catch (e: Exception) {
                fail(AiErrorCode.QUERY_FAILED, e.message)
            }
        }
    }

    /** One query answer: progress, then done (download), failed, cancelled, or poll again. */
    protected fun onServerTaskResult(data: AiTaskData) {
        // Answers that arrive after the job ended are dropped.
        if (isFinished()) return
        // Server progress is a percentage: 50 gives 0.5 and 100 is capped at 0.99, so 1 is set
        // only by finishWith; 0 leaves progress as it is.
        if (data.progress > 0) setProgress((data.progress / 100f).coerceAtMost(0.99f))
        when {
            data.isDone() -> {
                val url = data.result()
                if (url.isNullOrEmpty()) fail(AiErrorCode.NO_RESULT, "no result url") else onResultReady(url)
            }
            // A failed job with error code 0 is reported as QUERY_FAILED.
            data.isFailed() -> fail(if (data.errorCode != 0) data.errorCode else AiErrorCode.QUERY_FAILED, data.errorMsg)
            data.isCancelled() -> markCancelled()
            else -> schedulePoll()
        }
    }

    /** A request failed: with the server's [code] and [msg]. */
    protected fun onServerError(code: Int, msg: String?) = fail(code, msg)

    private fun onResultReady(url: String) {
        resultUrl = url
        // Without download the remote URL itself becomes the result path.
        if (!initParam.needDownload || downloader == null) {
            finishWith(url)
            return
        }
        setState(STATE_DOWNLOAD)
        taskScope.launch {
            try {
                val name = resultFileName(url)
                // An empty saveDir saves into an ai_result folder under the app cache.
                val dir = initParam.saveDir.ifEmpty { File(mContext.cacheDir, "ai_result").absolutePath }
                val path = downloader!!.downloadSync(url, File(dir, name).absolutePath)
                finishWith(path)
            } catch (e: Downloader.DownloadException) {
                fail(AiErrorCode.DOWNLOAD_FAILED, e.message)
            } catch (e: Exception) {
                fail(AiErrorCode.DOWNLOAD_FAILED, e.message)
            }
        }
    }

    /** The file name the result is saved under: taskId plus the URL's extension. */
    protected open fun resultFileName(url: String): String {
        val last = url.substringBefore('?').substringAfterLast('/')
        val ext = last.substringAfterLast('.', "").takeIf { it.length in 1..5 } ?: defaultExtension()
        return "ai_${taskId.ifEmpty { System.currentTimeMillis().toString() }}.$ext"
    }

    protected open fun defaultExtension(): String = "jpg"

    private fun finishWith(path: String) {
        // A download finishing after a cancel or failure is not reported.
        if (isFinished()) return
        resultPath = path
        setProgress(1f)
        setState(STATE_DONE)
        notifyMain { it.onExportComplete(path) }
    }

    /**
     * The first failure wins; later ones, and failures after done or cancel, are ignored.
     */
    protected fun fail(code: Int, msg: String?) {
        if (isFinished()) return
        errorCode = code
        errorMsg = msg
        Log.d(TAG, "task $taskId failed: $code $msg")
        setState(STATE_FAILED)
        notifyMain { it.onError(code, msg) }
    }

    private fun markCancelled() {
        if (isFinished()) return
        setState(STATE_CANCELLED)
        notifyMain { it.onCancel() }
    }

    /** Stops the job here and on the server. */
    open fun cancel() {
        // The id is read before the state changes; the server is told only when a task was
        // created, and errors of that request are swallowed.
        if (isFinished()) return
        pollJob?.cancel()
        val id = taskId
        markCancelled()
        if (id.isNotEmpty()) {
            runCatching { cancelServerTask(id) }
        }
    }

    /** Cancels what still runs and drops every listener. */
    open fun release() {
        // Listeners are cleared at once, so notifications already queued on the main thread reach
        // nobody; the scope cancel is posted and runs after those queued messages.
        if (!isFinished()) cancel()
        listeners.clear()
        stateListener = null
        mainHandler.post { taskScope.cancel() }
    }

    protected fun setProgress(value: Float) {
        // Lower values are ignored, so progress never goes backwards.
        if (value < progressValue) return
        progressValue = value
        notifyMain { it.onProgress(value) }
    }

    protected fun setState(state: Int) {
        // status changes at once; the state listener and listeners hear it later on the main
        // thread, in the order the states were set.
        status = state
        mainHandler.post {
            stateListener?.invoke(state, this)
            listeners.forEach { it.onStateChanged(state) }
        }
    }

    protected fun notifyMain(block: (AiTaskListener) -> Unit) {
        mainHandler.post { listeners.forEach(block) }
    }

    companion object {
        private const val TAG = "BaseAiTask"
        /**
         * isFinished treats every value from STATE_DONE up as final, so DONE, FAILED and CANCELLED
         * must stay the highest values and any new running state must stay below 7.
         */
        const val STATE_IDLE = 0
        const val STATE_COMPRESS = 1
        const val STATE_UPLOAD = 2
        const val STATE_CREATE = 3
        const val STATE_PROCESSING = 4
        const val STATE_DOWNLOAD = 5
        const val STATE_DONE = 7
        const val STATE_FAILED = 8
        const val STATE_CANCELLED = 9
    }
}

/** A task with a plain init step (makeup and other single-request families). */
abstract class AiTask(context: Context) : BaseAiTask(context)

/** A face task created by an [AiFaceClient]. */
abstract class AiFaceTask(context: Context) : BaseAiTask(context)
