package com.cydelor.ai.swapface

import com.cydelor.ai.base.AiTaskResponse

/** Swap face reply (synchronous): {c, m, d:{resultUrl, maskUrl}}. */
class AIGCSwapFaceResult : AiTaskResponse()
