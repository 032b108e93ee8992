package com.cydelor.ai.liveportrait

import com.cydelor.ai.base.AiTaskResponse

/** Live portrait create / query reply: {c, m, d:{taskId, status, progress, resultUrl}}. */
class LivePortraitResponse : AiTaskResponse()
