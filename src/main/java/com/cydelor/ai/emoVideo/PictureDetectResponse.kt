package com.cydelor.ai.emoVideo

import com.cydelor.ai.base.AiTaskResponse

/** Emo image detect reply: {c, m, d:{status, errorCode, errorMsg}}. */
class PictureDetectResponse : AiTaskResponse()
