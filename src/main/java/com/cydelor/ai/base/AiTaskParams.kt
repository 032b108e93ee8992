package com.cydelor.ai.base

/**
 * What a screen gives a client to create a task (`client.createTask(params)`): who runs it, where
 * the result is saved, and how the task polls the server.
 */
class AiTaskParams {
    var taskKey: String = ""
    var modelId: String = ""
    var modelIds: MutableList<String> = mutableListOf()
    var userId: String = ""
    /** The (hidden) sign key. */
    var userSign: String = ""
    /** Whether the task runs on the server (true) or is only prepared. */
    var isOnline: Boolean = true
    var saveDir: String = ""
    var isWaterMark: Boolean = false
    /** The task family (e.g. a P2Type); null = the client's default. */
    var taskType: Any? = null
    var level: Int = 0
    var deviceToken: String = ""
    var pollingInterval: Long = AiFaceInitParam.DEFAULT_INTERVAL
    var pollingTimeout: Long = AiFaceInitParam.DEFAULT_TIMEOUT
    var extraParams: HashMap<String, String>? = null

    /** The init parameters a client's createTask(AiFaceInitParam) takes. */
    fun toInitParam(): AiFaceInitParam = AiFaceInitParam().also {
        it.taskKey = taskKey.ifEmpty { modelId }
        it.taskId = it.taskKey
        it.templateId = modelId.ifEmpty { modelIds.firstOrNull() ?: "" }
        it.styleId = it.templateId
        it.modelIds = modelIds.toMutableList()
        it.userId = userId
        it.signKey = userSign
        it.needDownload = isOnline
        it.saveDir = saveDir
        it.waterMark = isWaterMark
        it.p2Type = taskType
        it.level = level
        it.deviceToken = deviceToken
        it.interval = pollingInterval
        it.timeout = pollingTimeout
        it.timeoutMs = pollingTimeout
        it.count = if (pollingInterval > 0) (pollingTimeout / pollingInterval).toInt() else 0
        it.extraParams = extraParams ?: HashMap()
    }
}

/** What a screen hands a task when it starts it (`task.start(input)`). */
class AiTaskInput {
    /** Local paths (or URLs) of the input images. */
    var inputs: List<String> = emptyList()
    var modelIds: MutableList<String> = mutableListOf()
    var prompt: String = ""
    var ratio: String = ""
    /** The task family the input is for (e.g. a P2Type). */
    var targetInfo: Any? = null
    /** Extra string fields sent with the create request. */
    var styleParams: HashMap<String, String>? = null
    /** Extra structured fields (lists, maps) sent with the create request. */
    var videoUrlParams: HashMap<String, Any?>? = null
}
