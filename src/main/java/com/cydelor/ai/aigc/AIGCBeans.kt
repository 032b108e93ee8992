package com.cydelor.ai.aigc

import com.cydelor.ai.base.AiCancelResponse
import com.cydelor.ai.base.BaseModel

/**
 * One AIGC (image style / customize) job as the server reports it. status: 0 queued, 1 running,
 * 2 done, 3 failed, 4 cancelled; [resultUrls] is filled once done.
 */
data class AIGCData(
    var jobId: String? = null,
    var status: Int = 0,
    var progress: Int = 0,
    var queueNum: Int = 0,
    var resultUrls: List<String>? = null,
    var errorCode: Int = 0,
    var errorMsg: String? = null
)

/** Reply of the AIGC create / query endpoints: `{"c","m","d":AIGCData}`. */
class AIGCResult : BaseModel<AIGCData>()

/** Reply of the AIGC cancel endpoints: `{"c","m","d":true}`. */
class CancelResponse : AiCancelResponse()
