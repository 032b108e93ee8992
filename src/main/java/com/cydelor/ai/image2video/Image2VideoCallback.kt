/*
 * Six methods are abstract, and the HD, create and query aliases forward to them by default. An
 * implementer that handles only create, query and cancel therefore also receives the HD replies
 * through those methods. Picture-detect replies are dropped unless overridden.
 */
package com.cydelor.ai.image2video

import com.cydelor.ai.base.AiFaceCallback
import retrofit2.Response

/**
 * Receives the replies of Image2VideoServer's calls. Create calls answer onSuccess / onFailure,
 * queries onQueryTaskResponse / onQueryTaskFailure, cancels onCancelAiPhotoResponse / Failure.
 */
interface Image2VideoCallback : AiFaceCallback {
    fun onSuccess(response: Response<DanceVideoResponse>)
    fun onFailure(error: Throwable)
    fun onQueryTaskResponse(response: Response<DanceVideoResponse>)
    fun onQueryTaskFailure(error: Throwable)
    fun onCancelAiPhotoResponse(response: Response<CancelDanceVideoResponse>)
    fun onCancelAiPhotoFailure(error: Throwable)
    /**
     * Both the HD create reply and the HD create error share the plain create handlers unless
     * overridden.
     */
    fun onVideoHdTaskCreated(response: Response<DanceVideoResponse>) = onSuccess(response)
    fun onVideoHdTaskFailure(error: Throwable) = onFailure(error)
    /**
     * HD query replies and HD query errors land in the plain query handlers.
     */
    fun onQueryHdTaskResponse(response: Response<DanceVideoResponse>) = onQueryTaskResponse(response)
    fun onQueryHdTaskFailure(error: Throwable) = onQueryTaskFailure(error)
    fun onCreateTaskSuccess(response: Response<DanceVideoResponse>) = onSuccess(response)
    fun onCreateTaskFailure(error: Throwable) = onFailure(error)
    fun onQueryTaskSuccess(response: Response<DanceVideoResponse>) = onQueryTaskResponse(response)
    /**
     * The default is empty, so a receiver that does not override these methods ignores the picture
     * check.
     */
    fun onPictureDetectResponse(response: Response<PictureDetectResponse>) {}
    fun onPictureDetectFailure(error: Throwable) {}
}
