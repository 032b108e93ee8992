/*
 * Runs one emo video job through the base task's upload, create, poll and download flow, filling
 * in the emo-specific steps. initTask must come first: it stores the parameters and hooks the
 * server's replies into this task's callback. That callback turns each HTTP or envelope outcome
 * into a created task id, a query result or an error code for the base class. start orders the
 * upload list so the portrait URL comes first and an uploaded music URL second.
 */
package com.cydelor.ai.emoVideo

import android.content.Context
import com.cydelor.ai.base.AiTaskInput
import com.cydelor.ai.base.BaseAiTask
import com.cydelor.ai.constants.AiErrorCode
import com.cydelor.ai.downloader.Downloader
import org.json.JSONObject
import retrofit2.Response
import java.io.File

/**
 * One emo video: the portrait ([imagePath], plus the [musicPath] audio when given) is uploaded,
 * the video is created from the template [templateId] with the emotion [emoType] and the output
 * size, polled until done, and downloaded as MP4.
 */
class EmoVideoTask(context: Context) : BaseAiTask(context) {
    private var server: EmoVideoServer? = null
    var imagePath: String = ""
        private set
    var templateId: String = ""
        private set
    var emoType: Int = 0
        private set
    var musicPath: String = ""
        private set
    private var width = 0
    private var height = 0
    private var fps = 0
    private var duration = 0
    private var cropMode = 0
    private var extra = ""

    private val callback = object : EmoVideoCallback {
        override fun onCreateResponse(response: Response<CreateTaskResponse>) {
            val body = response.body()
            val id = body?.d?.id()
            // The checks run in order. A transport error or missing body gives the HTTP code, an
            // error envelope gives the server's c, and a success with neither taskId nor jobId
            // gives CREATE_FAILED.
            when {
                !response.isSuccessful || body == null -> onServerError(response.code(), "create failed: HTTP ${response.code()}")
                !body.isSuccess() -> onServerError(body.c, body.m)
                id.isNullOrEmpty() -> onServerError(AiErrorCode.CREATE_FAILED, body.m ?: "no task id")
                else -> onServerTaskCreated(id)
            }
        }

        override fun onCreateFailure(throwable: Throwable) = onServerError(AiErrorCode.CREATE_FAILED, throwable.message)

        override fun onQueryResponse(response: Response<CreateTaskResponse>) {
            val body = response.body()
            when {
                !response.isSuccessful || body == null -> onServerError(response.code(), "query failed: HTTP ${response.code()}")
                // A success envelope without d gives QUERY_FAILED; an error envelope keeps the
                // server's code.
                !body.isSuccess() || body.d == null -> onServerError(if (body.isSuccess()) AiErrorCode.QUERY_FAILED else body.c, body.m)
                else -> onServerTaskResult(body.d!!)
            }
        }

        override fun onQueryFailure(throwable: Throwable) = onServerError(AiErrorCode.QUERY_FAILED, throwable.message)
    }

    fun initTask(
        imagePath: String,
        server: EmoVideoServer,
        needDownload: Boolean,
        downloader: Downloader?,
        templateId: String,
        emoType: Int,
        musicPath: String,
        width: Int,
        height: Int,
        fps: Int,
        duration: Int,
        cropMode: Int,
        extra: String
    ) {
        this.imagePath = imagePath
        this.server = server
        // Hooks the server's create and query replies into this task's handlers.
        server.setCallback(callback)
        initParam.needDownload = needDownload
        this.downloader = downloader
        this.templateId = templateId
        this.emoType = emoType
        this.musicPath = musicPath
        this.width = width
        this.height = height
        this.fps = fps
        this.duration = duration
        this.cropMode = cropMode
        this.extra = extra
    }

    /** [listener] hears every state change with this task. */
    fun setStateChangeListener(listener: ((Int, EmoVideoTask) -> Unit)?) {
        // The wrapper casts the base task back to EmoVideoTask; passing null clears the listener.
        setTaskStateListener(listener?.let { l -> { state, task -> l(state, task as EmoVideoTask) } })
    }

    /** Starts on the portrait given at init (and its music file). */
    fun start() = start(AiTaskInput())

    /** Starts on [input]'s image, or the one given at init; a local music file is uploaded with it. */
    override fun start(input: AiTaskInput) {
        // An empty imagePath yields an empty list here. input is changed in place, so the caller's
        // object sees any added entries.
        if (input.inputs.isEmpty()) input.inputs = listOf(imagePath).filter { it.isNotEmpty() }
        // Music is uploaded only when it is an existing local file that is not already listed. For
        // example, inputs [portrait.jpg] with music song.mp3 become [portrait.jpg, song.mp3].
        if (musicPath.isNotEmpty() && File(musicPath).isFile && musicPath !in input.inputs) {
            input.inputs = input.inputs + musicPath
        }
        super.start(input)
    }

    override fun createServerTask(imageUrls: List<String>, input: AiTaskInput) {
        // Throws when initTask has not been called.
        val srv = server ?: throw IllegalStateException("task not set up")
        val params = JSONObject()
        // Relies on at least one URL; the first one is the portrait because start lists it first.
        params.put("imageUrl", imageUrls.first())
        params.put("templateId", templateId)
        params.put("emoType", emoType)
        // The second URL is the uploaded music. If none was uploaded, a musicPath starting with
        // http is sent unchanged; otherwise musicUrl is left out.
        val musicUrl = imageUrls.getOrNull(1) ?: musicPath.takeIf { it.startsWith("http") }
        if (musicUrl != null) params.put("musicUrl", musicUrl)
        params.put("width", width)
        params.put("height", height)
        params.put("fps", fps)
        params.put("duration", duration)
        params.put("cropMode", cropMode)
        if (extra.isNotEmpty()) params.put("extra", extra)
        srv.createEmoVideo(initParam.userId, initParam.signKey, params)
    }

    override fun queryServerTask(taskId: String) {
        // Does nothing when initTask has not set a server, and the same holds for cancel.
        server?.queryEmoVideo(initParam.userId, initParam.signKey, taskId)
    }

    override fun cancelServerTask(taskId: String) {
        server?.cancelEmoVideo(initParam.userId, initParam.signKey, taskId)
    }

    override fun defaultExtension(): String = "mp4"
}
