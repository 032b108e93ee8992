package com.cydelor.ai.base

/**
 * Everything a client's createTask needs to set a task up. Every field has a default, so a caller
 * sets only what its task family uses.
 */
class AiFaceInitParam {
    var taskId: String = ""
    var taskKey: String = ""
    var userId: String = ""
    var signKey: String = ""
    var deviceToken: String = ""
    /** Download the result to [saveDir] when the task is done. */
    var needDownload: Boolean = true
    var saveDir: String = ""
    var waterMark: Boolean = false
    var cacheEnabled: Boolean = true

    var inputPath: String = ""
    var imagePath: String = ""
    var imageUrl: String = ""
    var sourceUrl: String = ""
    var musicPath: String = ""

    var templateId: String = ""
    var modelIds: MutableList<String> = mutableListOf()
    var styleId: String = ""
    var styleCode: String = ""
    var styleTag: String = ""
    var emoType: Int = 0
    var mode: Int = 0
    var cropMode: Int = 0
    var level: Int = 0
    var region: String = ""
    var prompt: String = ""
    var ratio: String = ""
    var movementAmplitude: String = ""
    /** The task family (a P2Type for image-to-video). */
    var p2Type: Any? = null
    var ifTest: Boolean = false

    var width: Int = 0
    var height: Int = 0
    var fps: Int = 0
    var duration: Int = 0
    /** A duration that overrides the task's default, or null. */
    var durationOverride: Int? = null

    /** Poll interval (ms), time-out (ms) and the number of polls allowed. */
    var interval: Long = DEFAULT_INTERVAL
    var timeout: Long = DEFAULT_TIMEOUT
    var timeoutMs: Long? = null
    var count: Int = (DEFAULT_TIMEOUT / DEFAULT_INTERVAL).toInt()
    var retryCount: Int = DEFAULT_RETRY

    var extra: String = ""
    var extraParams: HashMap<String, String> = HashMap()
    var extraHeaders: HashMap<String, String> = HashMap()

    fun needsDownload(): Boolean = needDownload

    companion object {
        const val DEFAULT_INTERVAL = 3_000L
        const val DEFAULT_TIMEOUT = 300_000L
        const val DEFAULT_RETRY = 3
    }
}

/**
 * One request a task sends to its server: the uploaded input URLs, the task family and the extra
 * fields, filled step by step by the task before the create call.
 */
class AiFaceRequestParam {
    var imageUrls: MutableList<String> = mutableListOf()
    var prompt: String? = null
    var ratio: String? = null
    var level: Int = 0
    private var type: Any? = null
    var stringParams: HashMap<String, String> = HashMap()
    var objectParams: HashMap<String, Any?> = HashMap()

    fun setP2Type(type: Any?) {
        this.type = type
    }

    fun getP2Type(): Any? = type
}
