package com.cydelor.ai.facefusion

import com.cydelor.ai.base.AiCancelResponse
import com.cydelor.ai.base.AiTaskResponse
import com.cydelor.ai.base.BaseModel
import retrofit2.Response

/**
 * Results of [FaceFusionServer]'s calls, on the main thread: the Retrofit response (HTTP status
 * and envelope to be checked by the receiver) or the thrown error. Every method has an empty
 * default.
 */
interface FaceFusionCallback {
    fun onUploadFaceImageSuccess(response: Response<BaseModel.UploadImageResponse>) {}
    fun onUploadFaceImageFailure(throwable: Throwable) {}
    fun onRequestFaceSwapSuccess(response: Response<AiTaskResponse>) {}
    fun onRequestFaceSwapFailure(throwable: Throwable) {}
    fun onRequestFaceFusionSuccess(response: Response<AiTaskResponse>) {}
    fun onRequestFaceFusionFailure(throwable: Throwable) {}
    fun onRequestFaceFusionResultSuccess(response: Response<AiTaskResponse>) {}
    fun onRequestFaceFusionResultFailure(throwable: Throwable) {}
    fun onCancelFaceFusionSuccess(response: Response<AiCancelResponse>) {}
    fun onCancelFaceFusionFailure(throwable: Throwable) {}
}
