package com.cydelor.ai.base

/**
 * The AI server's reply envelope: `{"c": code, "m": message, "d": data}`. [c] == [SUCCESS] means
 * the call worked; any other code is the server's error code and [m] its message.
 */
open class BaseModel<T>(
    var c: Int = 0,
    var m: String? = null,
    var d: T? = null
) {
    fun isSuccess(): Boolean = c == SUCCESS

    override fun toString(): String = "${javaClass.simpleName}(c=$c, m=$m, d=$d)"

    /** Reply of the multiple-image upload: one URL per uploaded part, in order. */
    class UploadImageResponse : BaseModel<List<String>>()

    /** Reply of the video upload: the uploaded video's URL. */
    class UploadVideoResponse : BaseModel<String>()

    /** Reply carrying one string (a URL or an id). */
    class StringResponse : BaseModel<String>()

    /** A compressed copy of an input image: its [path], the [md5] key of the original, saved at [t] (ms). */
    data class CacheCompressData(var path: String = "", var md5: String = "", var t: Long = 0L)

    /** An uploaded file's [url], saved at [t] (ms). */
    data class CacheData(var url: String = "", var t: Long = 0L)

    companion object {
        const val SUCCESS = 200
    }
}

/**
 * The `d` object of every task create / query reply: the task id and its state on the server,
 * the progress (0..100) and, once done, the result URL.
 */
data class AiTaskData(
    var taskId: String? = null,
    var jobId: String? = null,
    var status: Int = AiTaskData.STATUS_QUEUED,
    var progress: Int = 0,
    var resultUrl: String? = null,
    var videoUrl: String? = null,
    var imageUrl: String? = null,
    var maskUrl: String? = null,
    var errorCode: Int = 0,
    var errorMsg: String? = null
) {
    /** The task's id, whichever field the server filled. */
    fun id(): String? = taskId ?: jobId

    /** The result URL, whichever field the server filled. */
    fun result(): String? = resultUrl ?: videoUrl ?: imageUrl

    fun isDone(): Boolean = status == STATUS_DONE
    fun isFailed(): Boolean = status == STATUS_FAILED
    fun isCancelled(): Boolean = status == STATUS_CANCELLED
    fun isFinal(): Boolean = status >= STATUS_DONE

    companion object {
        const val STATUS_QUEUED = 0
        const val STATUS_RUNNING = 1
        const val STATUS_DONE = 2
        const val STATUS_FAILED = 3
        const val STATUS_CANCELLED = 4
    }
}

/** A task create / query reply: `{"c","m","d":{taskId,status,progress,resultUrl...}}`. */
open class AiTaskResponse : BaseModel<AiTaskData>()

/** A cancel reply: `{"c","m","d":true}`. */
open class AiCancelResponse : BaseModel<Boolean>()
