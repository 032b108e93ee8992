package com.cydelor.ai.makeupTask

import com.cydelor.ai.base.AiTaskResponse

/** Face info (makeup detect) reply: {c, m, d:{status, errorCode, errorMsg}}. */
class PictureDetectResponse : AiTaskResponse()
