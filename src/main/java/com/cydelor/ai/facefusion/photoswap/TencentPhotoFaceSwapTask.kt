/*
 * Runs one face swap through three parties that share this task's state: startSwap compresses and
 * uploads the images on taskScope, fusionCallback turns the upload reply into start(...) with the
 * returned URLs, and the createServerTask, queryServerTask and cancelServerTask overrides send the
 * base task's steps to FaceFusionServer. setup must be called first, because server stays null
 * until then. An upload reply that arrives after a cancel or after the task has finished is
 * dropped, and release detaches the callback from the server.
 */
package com.cydelor.ai.facefusion.photoswap

import android.content.Context
import android.util.Log
import com.cydelor.ai.base.AiCancelResponse
import com.cydelor.ai.base.AiFaceTask
import com.cydelor.ai.base.AiTaskInput
import com.cydelor.ai.base.AiTaskResponse
import com.cydelor.ai.base.BaseModel
import com.cydelor.ai.compressor.Compressor
import com.cydelor.ai.constants.AiErrorCode
import com.cydelor.ai.facefusion.FaceFusionCallback
import com.cydelor.ai.facefusion.FaceFusionServer
import com.cydelor.ai.util.FileValidator
import kotlinx.coroutines.launch
import listener.AiTaskListener
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Response
import java.io.File
import java.net.URLConnection

/**
 * One photo face swap on the face-fusion service: the face images are compressed and uploaded
 * (uploadFaceImage), a face fusion job is requested for the template ([projectId], [modelId],
 * [templateId]), polled (queryFaceFusion) until done, and its result downloaded into the save dir.
 * Errors reach the listeners as onError(code, msg) with the server's envelope code unchanged
 * (e.g. a TencentErrorCode), the HTTP status for an HTTP error, or an AiErrorCode.
 */
class TencentPhotoFaceSwapTask(context: Context) : AiFaceTask(context) {
    /**
     * These four fields are written only by setup; all four go out with each create call, and
     * projectId and modelId also go out with each cancel.
     */
    var projectId: String = ""
        private set
    var modelId: String = ""
        private set
    var templateId: String? = null
        private set
    var level: Int = 0
        private set
    /**
     * This stays null until setup: startSwap then fails with INTERNAL_ERROR, createServerTask
     * throws, and query and cancel do nothing.
     */
    private var server: FaceFusionServer? = null

    /**
     * This is the only callback this task registers on its server; setup installs it and release
     * clears it.
     */
    private val fusionCallback = object : FaceFusionCallback {
        override fun onUploadFaceImageSuccess(response: Response<BaseModel.UploadImageResponse>) {
            // A late upload reply must not start a job for a task that was cancelled or has
            // already ended.
            if (status == STATE_CANCELLED || isFinished()) return
            val body = response.body()
            when {
                // An HTTP error or an empty body reports the HTTP status as the error code, so a
                // 502 gives fail(502, "upload failed: HTTP 502").
                !response.isSuccessful || body == null -> fail(response.code(), "upload failed: HTTP ${response.code()}")
                !body.isSuccess() -> fail(body.c, body.m)
                // A success envelope with a null or empty URL list still counts as an upload
                // failure; when m is null the message is "no url".
                body.d.isNullOrEmpty() -> fail(AiErrorCode.UPLOAD_FAILED, body.m ?: "no url")
                else -> {
                    // The previous branch already ruled out null, so the !! cannot throw here.
                    val urls = body.d!!
                    start(AiTaskInput().apply { inputs = urls })
                    // Each of the three arguments is its own mutable copy of the same URL list.
                    notifyMain { it.onUploadComplete(urls.toMutableList(), urls.toMutableList(), urls.toMutableList()) }
                }
            }
        }

        // The exception's message may be null and is passed on as it is.
        override fun onUploadFaceImageFailure(throwable: Throwable) = fail(AiErrorCode.UPLOAD_FAILED, throwable.message)

        // Both kinds of create reply go through the same checks in onCreated.
        override fun onRequestFaceFusionSuccess(response: Response<AiTaskResponse>) = onCreated(response)
        // A thrown create error ends the task directly through fail, without passing through
        // onServerError.
        override fun onRequestFaceFusionFailure(throwable: Throwable) = fail(AiErrorCode.CREATE_FAILED, throwable.message)
        override fun onRequestFaceSwapSuccess(response: Response<AiTaskResponse>) = onCreated(response)
        override fun onRequestFaceSwapFailure(throwable: Throwable) = fail(AiErrorCode.CREATE_FAILED, throwable.message)

        override fun onRequestFaceFusionResultSuccess(response: Response<AiTaskResponse>) {
            val body = response.body()
            when {
                // An HTTP error on a query goes to onServerError with the status code, while a
                // thrown error (see the failure method below) fails the task outright.
                !response.isSuccessful || body == null -> onServerError(response.code(), "query failed: HTTP ${response.code()}")
                // A failed envelope passes on the server's c, and a success envelope without d
                // becomes QUERY_FAILED. For example, c = success with d = null gives QUERY_FAILED.
                !body.isSuccess() || body.d == null -> onServerError(if (body.isSuccess()) AiErrorCode.QUERY_FAILED else body.c, body.m)
                else -> onServerTaskResult(body.d!!)
            }
        }

        override fun onRequestFaceFusionResultFailure(throwable: Throwable) = fail(AiErrorCode.QUERY_FAILED, throwable.message)

        // The cancel reply is only logged, and a cancel failure uses the interface's empty
        // default.
        override fun onCancelFaceFusionSuccess(response: Response<AiCancelResponse>) {
            Log.d(TAG, "cancel $taskId: ${response.body()}")
        }
    }

    private fun onCreated(response: Response<AiTaskResponse>) {
        val body = response.body()
        // The id is read before the checks, so a null body or a missing d just gives a null id.
        val id = body?.d?.id()
        when {
            !response.isSuccessful || body == null -> onServerError(response.code(), "create failed: HTTP ${response.code()}")
            !body.isSuccess() -> onServerError(body.c, body.m)
            // A success envelope whose d has no job id gives CREATE_FAILED, with m or "no job id"
            // as the message.
            id.isNullOrEmpty() -> onServerError(AiErrorCode.CREATE_FAILED, body.m ?: "no job id")
            else -> onServerTaskCreated(id)
        }
    }

    /** Sets the task up for one template; [server]'s callback becomes this task's. */
    fun setup(server: FaceFusionServer, projectId: String, modelId: String, templateId: String?, level: Int) {
        this.server = server
        this.projectId = projectId
        this.modelId = modelId
        this.templateId = templateId
        this.level = level
        // From here on, this server's replies reach fusionCallback.
        server.setCallback(fusionCallback)
    }

    /**
     * Starts the swap with the face images at [paths] (local files); [listener] gets the task's
     * events. A task already running ignores the call (the listener is still added).
     */
    fun startSwap(paths: List<String>, listener: AiTaskListener?) {
        // The listener is added before the state check, so a second caller joins a swap that is
        // already running.
        addListener(listener)
        // The swap goes on only from idle or from a finished state, so a finished task can be
        // started again.
        if (status != STATE_IDLE && !isFinished()) return
        val srv = server ?: run { fail(AiErrorCode.INTERNAL_ERROR, "task not set up"); return }
        taskScope.launch {
            // An empty list or any invalid path fails the whole swap before anything is
            // compressed.
            if (paths.isEmpty() || paths.any { !FileValidator.isValid(it) }) {
                fail(AiErrorCode.FILE_NOT_EXIST, "file does not exist!")
                return@launch
            }
            val parts = paths.map { p ->
                val cfg = compressConfig
                // When there is no compressConfig the original file is uploaded, and when
                // compression throws the original file is used without any report.
                val file = if (cfg == null) File(p)
                else runCatching { Compressor.compress(mContext, File(p), cfg) }.getOrDefault(File(p))
                // The MIME type comes from the file name's extension, so "a.png" gives image/png;
                // a name the map does not know falls back to image/jpeg.
                val type = URLConnection.getFileNameMap().getContentTypeFor(file.name) ?: "image/jpeg"
                // The part name "files" is the one uploadFaceImage expects.
                MultipartBody.Part.createFormData("files", file.name, file.asRequestBody(type.toMediaTypeOrNull()))
            }
            // A cancel that lands while the files are being compressed stops the upload from going
            // out.
            if (status == STATE_CANCELLED) return@launch
            srv.uploadFaceImage(mContext, parts)
        }
    }

    /**
     * The imageUrls are the URLs passed to start by the upload reply.
     */
    override fun createServerTask(imageUrls: List<String>, input: AiTaskInput) {
        val srv = server ?: throw IllegalStateException("task not set up")
        srv.requestFaceFusion(mContext, projectId, modelId, templateId, imageUrls, level)
    }

    override fun queryServerTask(taskId: String) {
        server?.requestFaceFusionResult(mContext, taskId)
    }

    /**
     * Cancel sends projectId and modelId along with the job id.
     */
    override fun cancelServerTask(taskId: String) {
        server?.cancelFaceFusion(mContext, taskId, projectId, modelId)
    }

    override fun release() {
        super.release()
        // This runs after super.release, so replies that arrive later no longer reach this task.
        server?.setCallback(null)
    }

    companion object {
        private const val TAG = "TencentPhotoSwapTask"
    }
}
