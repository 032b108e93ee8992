package com.cydelor.ai.aigc

import retrofit2.Response

/** Receives the replies of AIGCServer's create, result and cancel calls. */
interface AIGCCallback {
    fun onRequestAigcResponse(response: Response<AIGCResult>)
    fun onRequestAigcFailure(error: Throwable)
    fun onAigcResultResponse(response: Response<AIGCResult>)
    fun onAigcResultFailure(error: Throwable)
    fun onCancelAigcResponse(response: Response<CancelResponse>)
    fun onCancelAigcFailure(error: Throwable)
}
