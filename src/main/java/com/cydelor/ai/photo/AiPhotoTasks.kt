/*
 * Binds each kind of AI photo job to its server calls. A task's createServerTask starts the
 * matching request on its AiPhotoServer with the upload URLs and the init parameters. The reply
 * comes back through the AiPhotoCallback method the task overrides, which turns it into a created
 * id (stored as jobId) or into an AiTaskData passed to onServerTaskResult. The shared base does
 * the wiring: attach makes the task the server's callback, dataOf unwraps the reply envelope, and
 * every failure goes to onServerError. Every task but AiPhotoTask drops its downloader, since its
 * result is a value rather than a file.
 */
package com.cydelor.ai.photo

import android.content.Context
import com.cydelor.ai.base.AiTask
import com.cydelor.ai.base.AiTaskData
import com.cydelor.ai.base.AiTaskInput
import com.cydelor.ai.base.BaseModel
import com.cydelor.ai.constants.AiErrorCode
import com.cydelor.ai.downloader.Downloader
import retrofit2.Response

/**
 * A task of the AI photo family: it talks to an [AiPhotoServer] (whose callback it is) and keeps
 * the server's job id ([jobId]) and, where the family has one, the sub id ([subId]).
 */
abstract class AiPhotoServerTask(context: Context) : AiTask(context), AiPhotoCallback {
    /**
     * Set only through attach; null until init has run.
     */
    var server: AiPhotoServer? = null
        protected set
    /**
     * Filled by created() from the create reply. LoraModelTask also uses it to pick its model out
     * of the query list.
     */
    var jobId: String = ""
        protected set
    /**
     * Only AiPhotoTask writes it, with the lora id it sends.
     */
    var subId: String = ""
        protected set
    var mode: Int = 0
        protected set
    var retryCount: Int = 0
        protected set

    /**
     * Assigning server.callback makes this task the one receiver of the server's replies. If a
     * second task attaches to the same server, every later reply goes to that task instead. count,
     * timeout and retryCount are copied into initParam so the base task uses them.
     */
    protected fun attach(server: AiPhotoServer, mode: Int, count: Int, timeout: Long, retryCount: Int) {
        this.server = server
        server.callback = this
        this.mode = mode
        this.retryCount = retryCount
        initParam.count = count
        initParam.timeout = timeout
        initParam.retryCount = retryCount
    }

    /**
     * Throws when init (and so attach) was never called before a request.
     */
    protected fun requireServer(): AiPhotoServer = server ?: throw IllegalStateException("photo task has no server")

    /** The envelope's data on success; otherwise the error is reported and null returned. */
    protected fun <T> dataOf(response: Response<out BaseModel<T>>): T? {
        val body = response.body()
        return when {
            !response.isSuccessful || body == null -> { onServerError(response.code(), response.message()); null }
            !body.isSuccess() -> { onServerError(body.c, body.m); null }
            body.d == null -> { onServerError(AiErrorCode.NO_RESULT, "empty reply"); null }
            else -> body.d
        }
    }

    /**
     * A null or empty id counts as a failed create. A valid id is stored in jobId before
     * onServerTaskCreated, so any code that reads jobId from then on sees it.
     */
    protected fun created(id: String?) {
        if (id.isNullOrEmpty()) onServerError(AiErrorCode.CREATE_FAILED, "no task id")
        else {
            jobId = id
            onServerTaskCreated(id)
        }
    }

    /**
     * The throwable's message may be null; it is passed on as it is.
     */
    protected fun createFailed(error: Throwable) = onServerError(AiErrorCode.CREATE_FAILED, error.message)
    protected fun queryFailed(error: Throwable) = onServerError(AiErrorCode.QUERY_FAILED, error.message)

    /** Tasks whose result is a value (a key, an id, a verdict), not a file: nothing is downloaded. */
    protected fun resultIsValue() {
        // Called at the start of createServerTask, so the task ends on the value it reports, with
        // no file download.
        downloader = null
    }
}

/** An AI photo job on a trained model (lora): the uploaded images are sent and the result photo downloaded. */
class AiPhotoTask(context: Context) : AiPhotoServerTask(context) {
    var inputPath: String = ""
        private set
    var cacheEnabled: Boolean = true
        private set
    /**
     * init adds to this map without clearing it: calling init again keeps earlier keys unless the
     * same key is given again.
     */
    val params: HashMap<String, String> = HashMap()

    fun init(
        inputPath: String,
        server: AiPhotoServer,
        cacheEnabled: Boolean,
        needDownload: Boolean,
        downloader: Downloader?,
        extraParams: HashMap<String, String>,
        mode: Int = 0,
        count: Int = 0,
        timeout: Long = 0L,
        retryCount: Int = 0
    ) {
        this.inputPath = inputPath
        this.cacheEnabled = cacheEnabled
        this.downloader = downloader
        params.putAll(extraParams)
        initParam.needDownload = needDownload
        // Attach runs last, after the task's own fields and initParam.needDownload are set.
        attach(server, mode, count, timeout, retryCount)
    }

    /**
     * Wraps the base listener so callers get this typed task instead of the base one.
     */
    fun setStateChangeListener(listener: (Int, AiPhotoTask) -> Unit) = setTaskStateListener { s, _ -> listener(s, this) }

    override fun start(input: AiTaskInput) {
        // inputPath is used only when the caller gave no inputs; explicit inputs always win.
        if (input.inputs.isEmpty() && inputPath.isNotEmpty()) input.inputs = listOf(inputPath)
        super.start(input)
    }

    override fun createServerTask(imageUrls: List<String>, input: AiTaskInput) {
        // Maps are merged in order, and a later map overwrites a key already set:
        // initParam.extraParams, then params, then styleParams. Example: extra {style=a}, params
        // {style=b}, styleParams {style=c} sends style=c.
        val all = HashMap<String, String>(initParam.extraParams)
        all.putAll(params)
        input.styleParams?.let { all.putAll(it) }
        // The lora id is the first model id, or initParam.templateId when no model ids are set.
        val loraId = initParam.modelIds.firstOrNull() ?: initParam.templateId
        subId = loraId
        // deviceToken goes in the token slot and userId in the apiToken slot of the server call.
        requireServer().startAiPhoto(initParam.signKey, imageUrls, all, initParam.deviceToken, loraId, initParam.userId)
    }

    override fun queryServerTask(taskId: String) {
        requireServer().queryAiPhoto(initParam.signKey, taskId, initParam.userId)
    }

    override fun onCreateAiPhotoTaskResponse(response: Response<AiPhotoResult>) {
        dataOf(response)?.let { created(it.jobId) }
    }

    override fun onCreateAiPhotoTaskFailure(error: Throwable) = createFailed(error)

    override fun onQueryAiPhotoTaskResponse(response: Response<AiPhotoResult>) {
        // Only the first result URL is passed on; any others in the reply are not.
        val d = dataOf(response) ?: return
        onServerTaskResult(AiTaskData(jobId = d.jobId, status = d.status, progress = d.progress,
            resultUrl = d.resultUrls?.firstOrNull(), errorCode = d.errorCode, errorMsg = d.errorMsg))
    }

    override fun onQueryAiPhotoTaskFailure(error: Throwable) = queryFailed(error)
}

/** Builds a custom video template from an uploaded video; the result is the template id. */
class CustomModelTask(context: Context) : AiPhotoServerTask(context) {
    var inputPath: String = ""
        private set
    /** The template id once the job is done. */
    var templateId: String? = null
        private set

    fun init(server: AiPhotoServer, inputPath: String, mode: Int = 0, count: Int = 0, retryCount: Int = 0, timeout: Long = 0L) {
        this.inputPath = inputPath
        attach(server, mode, count, timeout, retryCount)
    }

    fun setStateChangeListener(listener: (Int, CustomModelTask) -> Unit) = setTaskStateListener { s, _ -> listener(s, this) }

    override fun start(input: AiTaskInput) {
        if (input.inputs.isEmpty() && inputPath.isNotEmpty()) input.inputs = listOf(inputPath)
        // A video is uploaded as it is.
        compressConfig = null
        super.start(input)
    }

    override fun createServerTask(imageUrls: List<String>, input: AiTaskInput) {
        resultIsValue()
        // Needs at least one upload URL: first() throws on an empty list. Only the first URL, the
        // uploaded video, is sent.
        requireServer().startCustomModel(initParam.signKey, initParam.level, imageUrls.first(), initParam.deviceToken, initParam.userId)
    }

    override fun queryServerTask(taskId: String) {
        requireServer().queryCustomModel(initParam.signKey, taskId, initParam.userId)
    }

    /**
     * This task kind also passes a cancel request on to the server.
     */
    override fun cancelServerTask(taskId: String) {
        requireServer().cancelCustomModelTask(initParam.signKey, taskId, initParam.userId)
    }

    override fun onCreateCustomModelResponse(response: Response<CustomModelResponse>) {
        dataOf(response)?.let { created(it.taskId) }
    }

    override fun onCreateCustomModelFailure(error: Throwable) = createFailed(error)

    override fun onQueryCustomModelsResponse(response: Response<CustomModelResponse>) {
        val d = dataOf(response) ?: return
        // resultUrl is the template id when it is non-empty, otherwise the task id. Example:
        // templateId "" and taskId "t1" give "t1".
        if (!d.templateId.isNullOrEmpty()) templateId = d.templateId
        onServerTaskResult(AiTaskData(taskId = d.taskId, status = d.status, progress = d.progress,
            resultUrl = d.templateId?.takeIf { it.isNotEmpty() } ?: d.taskId))
    }

    override fun onQueryCustomModelsFailure(error: Throwable) = queryFailed(error)
}

/** Reads the faces of one image (a single synchronous call); the result is the checked image's URL. */
class FaceInfoTask(context: Context) : AiPhotoServerTask(context) {
    var imageUrl: String = ""
        private set
    var imagePath: String = ""
        private set
    /** What the server found, once done. */
    var faceInfo: AiTaskData? = null
        private set
    /**
     * Remembered at create time because it is reported as the result URL once the reply arrives.
     */
    private var checkedUrl: String = ""

    fun init(server: AiPhotoServer, imageUrl: String, imagePath: String, mode: Int, count: Int, timeout: Long, retryCount: Int = 0) {
        this.imageUrl = imageUrl
        this.imagePath = imagePath
        attach(server, mode, count, timeout, retryCount)
    }

    fun setStateChangeListener(listener: (Int, FaceInfoTask) -> Unit) = setTaskStateListener { s, _ -> listener(s, this) }

    override fun start(input: AiTaskInput) {
        // imageUrl is preferred, then imagePath. If both are empty, the inputs stay empty.
        if (input.inputs.isEmpty()) imageUrl.ifEmpty { imagePath }.takeIf { it.isNotEmpty() }?.let { input.inputs = listOf(it) }
        super.start(input)
    }

    override fun createServerTask(imageUrls: List<String>, input: AiTaskInput) {
        resultIsValue()
        checkedUrl = imageUrls.firstOrNull() ?: ""
        requireServer().startFaceInfo(initParam.signKey, imageUrls, initParam.userId)
    }

    /** There is no query: the face info call answers at once. */
    override fun queryServerTask(taskId: String) {}

    override fun onGetFaceInfoResponse(response: Response<com.cydelor.ai.makeupTask.PictureDetectResponse>) {
        val d = dataOf(response) ?: return
        faceInfo = d
        // The single reply is final: it is reported as done with progress 100 and the checked
        // image URL.
        onServerTaskResult(AiTaskData(taskId = d.taskId, status = AiTaskData.STATUS_DONE, progress = 100, resultUrl = checkedUrl))
    }

    /**
     * The one call is the create step, so its failure counts as CREATE_FAILED.
     */
    override fun onGetFaceInfoFailure(error: Throwable) = createFailed(error)
}

/** Finds the face keys of uploaded images; the result is the first face key. */
class FaceKeyTask(context: Context) : AiPhotoServerTask(context) {
    var imageUrl: String = ""
        private set
    var imagePath: String = ""
        private set
    /** Every face key found, once done. */
    var faceKeys: List<String> = emptyList()
        private set

    fun init(server: AiPhotoServer, imageUrl: String, imagePath: String, mode: Int, count: Int, timeout: Long, retryCount: Int = 0) {
        this.imageUrl = imageUrl
        this.imagePath = imagePath
        attach(server, mode, count, timeout, retryCount)
    }

    fun setStateChangeListener(listener: (Int, FaceKeyTask) -> Unit) = setTaskStateListener { s, _ -> listener(s, this) }

    override fun start(input: AiTaskInput) {
        if (input.inputs.isEmpty()) imageUrl.ifEmpty { imagePath }.takeIf { it.isNotEmpty() }?.let { input.inputs = listOf(it) }
        super.start(input)
    }

    override fun createServerTask(imageUrls: List<String>, input: AiTaskInput) {
        resultIsValue()
        val extra = HashMap<String, String>(initParam.extraParams)
        input.styleParams?.let { extra.putAll(it) }
        // When no extra parameters remain after merging, null is sent rather than an empty map.
        requireServer().startFaceKey(initParam.signKey, imageUrls, extra.takeIf { it.isNotEmpty() }, initParam.userId)
    }

    override fun queryServerTask(taskId: String) {
        requireServer().queryFaceKey(initParam.signKey, taskId, initParam.userId)
    }

    override fun onRequestFaceKeyTaskResponse(response: Response<FaceKeyTaskBean>) {
        dataOf(response)?.let { created(it.taskId) }
    }

    override fun onRequestFaceKeyTaskFailure(error: Throwable) = createFailed(error)

    override fun onQueryFaceKeyTaskResponse(response: Response<FaceKeyResultBean>) {
        val d = dataOf(response) ?: return
        // The faceKeys list is preferred; otherwise the single faceKey is wrapped into a list; if
        // both are null the list is empty.
        val keys = d.faceKeys ?: listOfNotNull(d.faceKey)
        // faceKeys is only replaced by a non-empty list, so a reply without keys keeps the earlier
        // ones.
        if (keys.isNotEmpty()) faceKeys = keys
        // The result is faceKey when present, else the first listed key. Example: faceKey null and
        // faceKeys [k1, k2] give k1.
        onServerTaskResult(AiTaskData(taskId = d.taskId, status = d.status, resultUrl = d.faceKey ?: keys.firstOrNull()))
    }

    override fun onQueryFaceKeyTaskFailure(error: Throwable) = queryFailed(error)
}

/** Trains a photo model (lora) on uploaded images; the result is the model's lora id. */
class LoraModelTask(context: Context) : AiPhotoServerTask(context) {
    var imageUrl: String = ""
        private set

    fun init(server: AiPhotoServer, imageUrl: String, mode: Int, count: Int, timeout: Long, retryCount: Int = 0) {
        this.imageUrl = imageUrl
        attach(server, mode, count, timeout, retryCount)
    }

    fun setStateChangeListener(listener: (Int, LoraModelTask) -> Unit) = setTaskStateListener { s, _ -> listener(s, this) }

    override fun start(input: AiTaskInput) {
        if (input.inputs.isEmpty() && imageUrl.isNotEmpty()) input.inputs = listOf(imageUrl)
        super.start(input)
    }

    /**
     * Needs at least one upload URL, since the first one is also sent as the roop image.
     */
    override fun createServerTask(imageUrls: List<String>, input: AiTaskInput) {
        resultIsValue()
        // The first image is the face ("roop") image the model is built around.
        requireServer().startAiPhotoModel(initParam.signKey, imageUrls, initParam.level, imageUrls.first(),
            initParam.deviceToken, initParam.userId)
    }

    override fun queryServerTask(taskId: String) {
        requireServer().queryAiPhotoModel(initParam.signKey, taskId, initParam.userId)
    }

    override fun onCreateAiPhotoModelResponse(response: Response<CreateModelResult>) {
        // jobId becomes the lora id, which the query then looks up.
        dataOf(response)?.let { created(it.loraId) }
    }

    override fun onCreateAiPhotoModelFailure(error: Throwable) = createFailed(error)

    override fun onQueryAiPhotoModelsResponse(response: Response<CreateModelResultList>) {
        val list = dataOf(response) ?: return
        // The query answers a list of models; only the entry whose loraId equals jobId counts. A
        // list without it is an error, not a pending state.
        val d = list.firstOrNull { it.loraId == jobId }
        if (d == null) {
            onServerError(AiErrorCode.NO_RESULT, "model not found")
            return
        }
        onServerTaskResult(AiTaskData(taskId = d.loraId, status = d.status, progress = d.progress, resultUrl = d.loraId))
    }

    override fun onQueryAiPhotoModelsFailure(error: Throwable) = queryFailed(error)
}

/** Checks whether uploaded pictures can be used; done with the checked image's URL when they pass. */
class PictureDetectTask(context: Context) : AiPhotoServerTask(context) {
    var inputPath: String = ""
        private set
    /** The server's verdict, once done. */
    var detectResult: PictureDetectData? = null
        private set
    private var checkedUrl: String = ""

    fun init(inputPath: String, server: AiPhotoServer, mode: Int = 0, count: Int = 0, timeout: Long = 0L, retryCount: Int = 0) {
        this.inputPath = inputPath
        attach(server, mode, count, timeout, retryCount)
    }

    fun setStateChangeListener(listener: (Int, PictureDetectTask) -> Unit) = setTaskStateListener { s, _ -> listener(s, this) }

    override fun start(input: AiTaskInput) {
        if (input.inputs.isEmpty() && inputPath.isNotEmpty()) input.inputs = listOf(inputPath)
        super.start(input)
    }

    override fun createServerTask(imageUrls: List<String>, input: AiTaskInput) {
        resultIsValue()
        checkedUrl = imageUrls.firstOrNull() ?: ""
        requireServer().startPictureDetect(initParam.signKey, imageUrls, initParam.userId)
    }

    override fun queryServerTask(taskId: String) {
        requireServer().queryPictureDetect(initParam.signKey, taskId, initParam.userId)
    }

    override fun onCreatePictureDetectTaskResponse(response: Response<StringResponse>) {
        // The reply's data is the task id string itself, so it goes to created() directly;
        // created() rejects a null or empty id.
        created(dataOf(response))
    }

    override fun onCreatePictureDetectTaskFailure(error: Throwable) = createFailed(error)

    override fun onQueryPictureDetectTaskResponse(response: Response<PictureDetectResponse>) {
        val d = dataOf(response) ?: return
        // The verdict is stored only once the check is done. A done check that did not pass ends
        // in NOT_PASS with the server's reason and reports no result. Unfinished states pass
        // through with the checked URL.
        if (d.status == AiTaskData.STATUS_DONE) {
            detectResult = d
            if (!d.pass) {
                onServerError(NOT_PASS, d.reason)
                return
            }
        }
        onServerTaskResult(AiTaskData(taskId = d.taskId, status = d.status, resultUrl = checkedUrl))
    }

    override fun onQueryPictureDetectTaskFailure(error: Throwable) = queryFailed(error)

    companion object {
        /** The picture was checked and did not pass (the reason is the message). */
        const val NOT_PASS = 32500
    }
}
