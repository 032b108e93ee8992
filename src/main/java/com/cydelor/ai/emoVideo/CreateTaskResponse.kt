package com.cydelor.ai.emoVideo

import com.cydelor.ai.base.AiTaskResponse

/** Emo video create / query reply: {c, m, d:{taskId, status, progress, resultUrl}}. */
class CreateTaskResponse : AiTaskResponse()
