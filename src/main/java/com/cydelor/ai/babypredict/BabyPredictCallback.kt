package com.cydelor.ai.babypredict

import com.cydelor.ai.base.AiFaceCallback
import retrofit2.Response

/** Results of [BabyPredictServer]'s create ([onResponse]) and query ([onResultResponse]) calls. */
interface BabyPredictCallback : AiFaceCallback {
    fun onResponse(response: Response<AIGCBabyPredictResult>) {}
    fun onFailure(throwable: Throwable) {}
    fun onResultResponse(response: Response<AIGCBabyPredictResult>) {}
    fun onResultFailure(throwable: Throwable) {}
}
