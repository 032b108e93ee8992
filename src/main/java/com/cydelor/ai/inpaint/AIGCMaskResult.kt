package com.cydelor.ai.inpaint

import com.cydelor.ai.base.AiTaskResponse

/** Inpaint-anything reply (synchronous): {c, m, d:{resultUrl, maskUrl}}. */
class AIGCMaskResult : AiTaskResponse()
