package com.cydelor.ai.inpaintcleaner

import com.cydelor.ai.base.AiTaskResponse

/** Inpaint cleaner reply (synchronous): {c, m, d:{resultUrl}}. */
class InpaintCleanerResult : AiTaskResponse()
