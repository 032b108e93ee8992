package com.cydelor.ai.babypredict

import com.cydelor.ai.base.AiTaskResponse

/** Baby predict create / query reply: {c, m, d:{taskId, status, progress, resultUrl}}. */
class AIGCBabyPredictResult : AiTaskResponse()
