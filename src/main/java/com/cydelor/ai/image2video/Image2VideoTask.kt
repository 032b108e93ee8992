/*
 * Runs one image-to-video job on top of the base task's compress-and-upload flow. initParams wires
 * the task to its server and registers it as that server's callback; createServerTask then builds
 * a request from the task fields and the start input, fixes the P2Type and calls the matching
 * create method. Query and cancel pick their server call from that same type, so the type stored
 * during create decides later polling. Replies come back through the Image2VideoCallback methods,
 * where successData unwraps the envelope and either passes an id or result to the base task or
 * reports an error. The companion gives Java callers static access to this state.
 */
package com.cydelor.ai.image2video

import android.content.Context
import com.cydelor.ai.base.AiFaceRequestParam
import com.cydelor.ai.base.AiFaceTask
import com.cydelor.ai.base.AiTaskData
import com.cydelor.ai.base.AiTaskInput
import com.cydelor.ai.base.BaseModel
import com.cydelor.ai.constants.AiErrorCode
import com.cydelor.ai.downloader.Downloader
import retrofit2.Response

/**
 * One image-to-video job. The base task compresses and uploads the inputs; this class sends the
 * create call its [P2Type] picks, polls the matching query, cancels through the matching cancel
 * and turns the server's replies (it is the server's [Image2VideoCallback]) into task states.
 */
open class Image2VideoTask(context: Context) : AiFaceTask(context), Image2VideoCallback {

    /** Step hooks of the compress / upload flow (StarAiVideoUnify); every hook is optional. */
    interface Reporter {
        fun onCompressStart() {}
        /** The compressed paths; the answer may substitute paths (empty entries keep the current one). */
        fun onCompressFinish(paths: List<String>): List<String>? = null
        fun onUploadStart(originPaths: List<String>, compressPaths: List<String>) {}
        fun onUploadSkipped(originPaths: List<String>, compressPaths: List<String>, urls: List<String>) {}
        fun onEvent(name: String) {}
    }

    /**
     * Set only by initParams, which also registers this task as the server's callback.
     */
    var server: Image2VideoServer? = null
        private set
    var userId: String = ""
    /**
     * Read from initParam on every access, so later changes to initParam.signKey take effect.
     */
    val signKey: String get() = initParam.signKey
    var deviceToken: String = ""
    var prompt: String = ""
    var ratio: String = ""
    var level: Int = 0
    var movementAmplitude: String = ""
    /**
     * Holds whatever initParams received; createServerTask overwrites it with the resolved P2Type,
     * and currentType() treats any non-P2Type value as AiPhoto.
     */
    var p2Type: Any? = null
    var ifTest: Boolean = false
    var duration: Int = DEFAULT_DURATION
    var reporter: Reporter? = null
    /** The type-specific template property the current create call uses; cleared before each create. */
    var currentTypeProp: Any? = null
    /** Extra string fields sent with the create request. */
    val extraParams: HashMap<String, String> = HashMap()
    /** (cache key, URL or raw path) of each input, in input order. */
    private val uploadResults = ArrayList<Pair<String, String>>()
    /** (cache key, URL) of mask files sent with the create request. */
    private val maskFiles = ArrayList<Pair<String, String>>()
    /**
     * Used only when a start input arrives with no inputs of its own.
     */
    private val images = ArrayList<String>()

    /**
     * Assigned only through setStateListener, which also bridges it to the base task's listener.
     */
    var taskStateListener: ((Int, Image2VideoTask) -> Unit)? = null
        private set

    /** Sets the task up; called by the client right after construction. */
    fun initParams(
        userId: String,
        server: Image2VideoServer,
        downloader: Downloader?,
        needDownload: Boolean,
        deviceToken: String,
        prompt: String,
        ratio: String,
        level: Int,
        movementAmplitude: String,
        p2Type: Any?,
        ifTest: Boolean,
        timeout: Long,
        count: Int,
        interval: Long,
        duration: Int
    ) {
        this.userId = userId
        this.server = server
        // Makes this task the receiver of the server's create, query and cancel replies handled
        // below.
        server.setCallback(this)
        this.downloader = downloader
        this.deviceToken = deviceToken
        this.prompt = prompt
        this.ratio = ratio
        this.level = level
        this.movementAmplitude = movementAmplitude
        this.p2Type = p2Type
        this.ifTest = ifTest
        this.duration = duration
        // A null p2Type keeps the task type already set.
        taskType = p2Type ?: taskType
        initParam.userId = userId
        initParam.needDownload = needDownload
        initParam.timeout = timeout
        initParam.count = count
        initParam.interval = interval
        initParam.duration = duration
    }

    /** The video length (seconds) used when the caller sets none. */
    open fun getDefaultDuration(): Int = DEFAULT_DURATION

    /** Input images held for the next start (used when the start input carries none). */
    fun setImages(list: List<String>) {
        // Clearing first makes a second call replace the held list instead of appending to it.
        images.clear()
        images.addAll(list)
    }

    fun setStateListener(listener: (Int, Image2VideoTask) -> Unit) {
        taskStateListener = listener
        // The base listener's second argument is dropped and this task passed instead, so the
        // caller gets the Image2VideoTask type.
        setTaskStateListener { state, _ -> listener(state, this) }
    }

    override fun start(input: AiTaskInput) {
        // Inputs already on the start input win; the held images are copied, so a later setImages
        // does not change this start.
        if (input.inputs.isEmpty() && images.isNotEmpty()) input.inputs = images.toList()
        // putAll overwrites keys that already exist, and keys from earlier starts that are missing
        // from styleParams stay in extraParams.
        input.styleParams?.let { extraParams.putAll(it) }
        super.start(input)
    }

    /** Sets the job type on [aiFaceRequestParam]; subclasses fix their own type first. */
    open fun applyTaskType(aiFaceRequestParam: AiFaceRequestParam) {
        // Only an unset type is filled, so a subclass that sets its own type before calling this
        // keeps it.
        if (aiFaceRequestParam.getP2Type() == null) {
            aiFaceRequestParam.setP2Type(p2Type ?: input.targetInfo ?: P2Type.AiPhoto)
        }
    }

    /**
     * For example, with p2Type null and targetInfo GXAiVideo this gives GXAiVideo; a targetInfo
     * that is not a P2Type gives AiPhoto.
     */
    private fun currentType(): P2Type = (p2Type ?: input.targetInfo) as? P2Type ?: P2Type.AiPhoto

    override fun defaultExtension(): String = "mp4"

    override fun createServerTask(imageUrls: List<String>, input: AiTaskInput) {
        // Create throws without a server, while query and cancel below just return.
        val s = server ?: throw IllegalStateException("image2video task has no server")
        currentTypeProp = null
        val request = AiFaceRequestParam().apply {
            this.imageUrls = imageUrls.toMutableList()
            this.prompt = input.prompt.ifEmpty { this@Image2VideoTask.prompt }
            this.ratio = input.ratio.ifEmpty { this@Image2VideoTask.ratio }
            this.level = this@Image2VideoTask.level
            // initParam extras go in first and the task's extraParams second, so the task's value
            // wins when both have the same key.
            stringParams.putAll(initParam.extraParams)
            stringParams.putAll(extraParams)
            input.videoUrlParams?.let { objectParams.putAll(it) }
        }
        applyTaskType(request)
        // A non-P2Type value falls back to AiPhoto; storing it in p2Type makes queryServerTask and
        // cancelServerTask use the same type.
        val type = request.getP2Type() as? P2Type ?: P2Type.AiPhoto
        p2Type = type
        val ctx = mContext
        val key = signKey
        val ext = request.stringParams
        val templateId = initParam.templateId
        // An empty prompt is sent as null.
        val prompt = request.prompt?.takeIf { it.isNotEmpty() }
        // A durationOverride in initParam beats the task's own duration.
        val dur = initParam.durationOverride ?: duration
        // Looks up the merged string params and falls back to templateId; for example, with no
        // "gid" key and templateId "12", GoogleVeo gets "12".
        fun id(name: String) = ext[name] ?: templateId
        // A missing or non-numeric entry falls back to templateId as a number; for example, an
        // effectType of "abc" with templateId "7" gives 7, and with templateId "x" it gives null.
        fun intOf(name: String) = ext[name]?.toIntOrNull() ?: templateId.toIntOrNull()
        when (type) {
            // Only the first URL is sent, and first() throws on an empty list; enhance is true
            // only for the string "true", ignoring case differences that toBoolean would accept.
            P2Type.AiPhoto -> s.createAiPhotoTask(ctx, userId, key, imageUrls.first(), level, id("poseSequenceId"), deviceToken,
                request.ratio ?: "", ifTest, ext["enhance"] == "true", prompt)
            // poseSequenceId has no templateId fallback here, and an absent enhance is passed as
            // null rather than false.
            P2Type.AiPhotoV2 -> s.createAiPhotoTaskV2(ctx, userId, key, imageUrls, level, ext["poseSequenceId"], intOf("effectType"),
                deviceToken, ifTest, dur, prompt, ext["enhance"]?.toBoolean(), ext)
            P2Type.AiPhotoV3 -> s.createAiPhotoTaskV3(ctx, userId, key, imageUrls, level, id("pixVerseId"), deviceToken, ifTest,
                dur, prompt, ext["enhance"]?.toBoolean(), ext)
            P2Type.GoogleVeo -> s.createGoogleVeoVideoTask(ctx, userId, key, imageUrls, level, id("gid"), deviceToken, ifTest,
                prompt, dur, ext["enableAudio"]?.toBoolean(), ext)
            P2Type.AiSequenceVideo -> s.createAiSequenceVideoTask(ctx, userId, key, imageUrls, level, ext["poseSequenceId"],
                ext["pixVerseId"], intOf("effectType"), deviceToken, ifTest, ext)
            // This call carries no device token, prompt, duration or extra params.
            P2Type.AiVideoLtx -> s.createAiVideoLtxTask(ctx, userId, key, imageUrls, level, intOf("effectType"))
            P2Type.GXAiVideo -> s.createGXAiVideoTask(ctx, userId, key, imageUrls, level, intOf("effectType"),
                ext["imageEffectType"]?.toIntOrNull(), prompt, ext["quality"]?.toIntOrNull())
            // RefToVideoServer takes prompt, ratio and movement amplitude in these three places.
            P2Type.AiVideoUnify -> s.createAiVideoUnifiedTask(ctx, userId, key, level, deviceToken, imageUrls,
                prompt, request.ratio, movementAmplitude.ifEmpty { ext["movementAmplitude"] ?: "" },
                ext["example"] ?: "", ifTest, ext, request.objectParams.takeIf { it.isNotEmpty() })
        }
    }

    /**
     * GX and Ltx have their own query calls; the other six types share queryAiPhotoTask, the only
     * one that receives ifTest.
     */
    override fun queryServerTask(taskId: String) {
        val s = server ?: return
        when (currentType()) {
            P2Type.GXAiVideo -> s.queryGXAiVideoTask(mContext, userId, taskId, signKey)
            P2Type.AiVideoLtx -> s.queryAiVideoLtxTask(mContext, userId, taskId, signKey)
            else -> s.queryAiPhotoTask(mContext, userId, taskId, signKey, ifTest)
        }
    }

    /**
     * Only GXAiVideo has its own cancel call; every other type, Ltx included, cancels through
     * cancelAiPhotoTask.
     */
    override fun cancelServerTask(taskId: String) {
        val s = server ?: return
        when (currentType()) {
            P2Type.GXAiVideo -> s.cancelGXAiVideoTask(mContext, userId, signKey, taskId)
            else -> s.cancelAiPhotoTask(mContext, userId, signKey, taskId)
        }
    }

    /** The envelope's data when the reply is a success, else reports the error and answers null. */
    private fun <T> successData(response: Response<out BaseModel<T>>): T? {
        // HTTP failure or a missing body reports the HTTP code and message; a body whose isSuccess
        // is false reports the envelope's c and m.
        val body = response.body()
        if (!response.isSuccessful || body == null) {
            onServerError(response.code(), response.message())
            return null
        }
        if (!body.isSuccess()) {
            onServerError(body.c, body.m)
            return null
        }
        // A success with no data is reported as NO_RESULT, and the null that follows makes every
        // caller stop.
        if (body.d == null) onServerError(AiErrorCode.NO_RESULT, "empty reply")
        return body.d
    }

    override fun onSuccess(response: Response<DanceVideoResponse>) {
        val data = successData(response) ?: return
        val id = data.id()
        // A create reply whose id is null or empty counts as a failed create.
        if (id.isNullOrEmpty()) onServerError(AiErrorCode.CREATE_FAILED, "no task id") else onServerTaskCreated(id)
    }

    override fun onFailure(error: Throwable) = onServerError(AiErrorCode.CREATE_FAILED, error.message)

    override fun onQueryTaskResponse(response: Response<DanceVideoResponse>) {
        // Each successful poll hands its data to the base task, which decides whether the job is
        // done.
        val data: AiTaskData = successData(response) ?: return
        onServerTaskResult(data)
    }

    override fun onQueryTaskFailure(error: Throwable) = onServerError(AiErrorCode.QUERY_FAILED, error.message)

    /**
     * Cancel replies and failures are ignored, so nothing in the task state changes here.
     */
    override fun onCancelAiPhotoResponse(response: Response<CancelDanceVideoResponse>) {}

    override fun onCancelAiPhotoFailure(error: Throwable) {}

    /**
     * These internal wrappers expose protected base-task methods to the companion's static
     * functions.
     */
    internal fun changeStatus(state: Int) = setState(state)
    internal fun failWith(code: Int, msg: String?) = fail(code, msg)
    internal fun progressTo(value: Float) = setProgress(value)
    /**
     * Falls back to the given context when it has no application context.
     */
    internal fun appContext(): Context = mContext.applicationContext ?: mContext

    companion object {
        const val DEFAULT_DURATION = 5

        @JvmStatic fun setStatus(task: Image2VideoTask, state: Int) = task.changeStatus(state)
        @JvmStatic fun failTask(task: Image2VideoTask, code: Int, msg: String?) = task.failWith(code, msg)
        @JvmStatic fun updateProgress(task: Image2VideoTask, percent: Float) = task.progressTo(percent)
        @JvmStatic fun reporter(task: Image2VideoTask): Reporter? = task.reporter
        @JvmStatic fun appContext(task: Image2VideoTask): Context = task.appContext()
        /**
         * Returns the task's own list, so callers change the task's upload results directly.
         */
        @JvmStatic fun uploadResults(task: Image2VideoTask): MutableList<Pair<String, String>> = task.uploadResults
        @JvmStatic fun maskFiles(task: Image2VideoTask): MutableList<Pair<String, String>> = task.maskFiles
        /**
         * Throws instead of returning null when initParams was never called.
         */
        @JvmStatic fun service(task: Image2VideoTask): Image2VideoServer =
            task.server ?: throw IllegalStateException("image2video task has no server")
        /** The structured fields (lists, maps) sent with the create request. */
        @JvmStatic fun requestParams(task: Image2VideoTask): HashMap<String, Any?>? = task.input.videoUrlParams
    }
}
