package com.cydelor.ai.emoVideo

import com.cydelor.ai.base.AiCancelResponse

/** Emo video cancel reply: {c, m, d:true}. */
class CancelDanceVideoResponse : AiCancelResponse()
