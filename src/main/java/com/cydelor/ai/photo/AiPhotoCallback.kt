/*
 * Lists reply and failure callbacks for the photo server's calls, in one Response and Throwable
 * pair per call. Each has an empty default, so an implementer overrides only the pairs it needs,
 * and a reply whose method is not overridden is dropped.
 */
package com.cydelor.ai.photo

import retrofit2.Response

/**
 * Receives the replies of the v1 AiPhotoServer's calls; a task overrides the ones it uses.
 */
interface AiPhotoCallback {
    fun onCreatePictureDetectTaskResponse(response: Response<StringResponse>) {}
    fun onCreatePictureDetectTaskFailure(error: Throwable) {}
    fun onQueryPictureDetectTaskResponse(response: Response<PictureDetectResponse>) {}
    fun onQueryPictureDetectTaskFailure(error: Throwable) {}
    fun onRequestFaceKeyTaskResponse(response: Response<FaceKeyTaskBean>) {}
    fun onRequestFaceKeyTaskFailure(error: Throwable) {}
    fun onQueryFaceKeyTaskResponse(response: Response<FaceKeyResultBean>) {}
    fun onQueryFaceKeyTaskFailure(error: Throwable) {}
    fun onCreateAiPhotoModelResponse(response: Response<CreateModelResult>) {}
    fun onCreateAiPhotoModelFailure(error: Throwable) {}
    fun onQueryAiPhotoModelsResponse(response: Response<CreateModelResultList>) {}
    fun onQueryAiPhotoModelsFailure(error: Throwable) {}
    fun onCreateAiPhotoTaskResponse(response: Response<AiPhotoResult>) {}
    fun onCreateAiPhotoTaskFailure(error: Throwable) {}
    fun onQueryAiPhotoTaskResponse(response: Response<AiPhotoResult>) {}
    fun onQueryAiPhotoTaskFailure(error: Throwable) {}
    /**
     * Takes the makeup package's PictureDetectResponse, not the photo package's class of the same
     * name that the picture-detect query above receives.
     */
    fun onGetFaceInfoResponse(response: Response<com.cydelor.ai.makeupTask.PictureDetectResponse>) {}
    fun onGetFaceInfoFailure(error: Throwable) {}
    fun onCreateCustomModelResponse(response: Response<CustomModelResponse>) {}
    fun onCreateCustomModelFailure(error: Throwable) {}
    /**
     * Takes the same single-job CustomModelResponse as the create reply, not a list.
     */
    fun onQueryCustomModelsResponse(response: Response<CustomModelResponse>) {}
    fun onQueryCustomModelsFailure(error: Throwable) {}
    fun onCancelCustomModelResponse(response: Response<CancelResponse>) {}
    fun onCancelCustomModelFailure(error: Throwable) {}
}
