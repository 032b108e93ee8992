package com.cydelor.ai.babypredictV2

import com.cydelor.ai.base.AiTaskResponse

/** Baby predict V2 create / query reply: {c, m, d:{taskId, status, progress, resultUrl}}. */
class AIGCBabyPredictResult : AiTaskResponse()
