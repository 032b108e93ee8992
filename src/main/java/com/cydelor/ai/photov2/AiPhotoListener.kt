/*
 * Declares a pair of methods for each v2 server call, one for the response and one for the
 * failure. Each has an empty default, so a task overrides only the calls it makes. The face-key
 * query alone takes the V2 reply type. The other replies reuse the v1 photo beans, and face info
 * reuses the makeup module's PictureDetectResponse.
 */
package com.cydelor.ai.photov2

import com.cydelor.ai.photo.AiPhotoResult
import com.cydelor.ai.photo.CreateModelResult
import com.cydelor.ai.photo.CreateModelResultList
import com.cydelor.ai.photo.FaceKeyTaskBean
import com.cydelor.ai.photo.PictureDetectResponse
import com.cydelor.ai.photo.StringResponse
import retrofit2.Response

/** Receives the replies of the v2 AiPhotoServer's calls; a task overrides the ones it uses. */
interface AiPhotoListener {
    fun onCreatePictureDetectTask(response: Response<StringResponse>) {}
    fun onCreatePictureDetectTaskFailure(error: Throwable) {}
    fun onQueryPictureDetectTask(response: Response<PictureDetectResponse>) {}
    fun onQueryPictureDetectTaskFailure(error: Throwable) {}
    fun onRequestFaceKeyTask(response: Response<FaceKeyTaskBean>) {}
    fun onRequestFaceKeyTaskFailure(error: Throwable) {}
    fun onQueryFaceKeyTask(response: Response<FaceKeyResultBeanV2>) {}
    fun onQueryFaceKeyTaskFailure(error: Throwable) {}
    fun onCreateAiPhotoModel(response: Response<CreateModelResult>) {}
    fun onCreateAiPhotoModelFailure(error: Throwable) {}
    fun onQueryAiPhotoModels(response: Response<CreateModelResultList>) {}
    fun onQueryAiPhotoModelsFailure(error: Throwable) {}
    fun onCreateAiPhotoTask(response: Response<AiPhotoResult>) {}
    fun onCreateAiPhotoTaskFailure(error: Throwable) {}
    fun onQueryAiPhotoTask(response: Response<AiPhotoResult>) {}
    fun onQueryAiPhotoTaskFailure(error: Throwable) {}
    fun onGetFaceInfo(response: Response<com.cydelor.ai.makeupTask.PictureDetectResponse>) {}
    fun onGetFaceInfoFailure(error: Throwable) {}
}
