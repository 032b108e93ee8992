/*
 * Receives upload results: the image or video response on success, or the throwable on failure.
 */
package com.cydelor.ai.downloader

import com.cydelor.ai.base.BaseModel
import retrofit2.Response

interface UploadCallback {
    fun onImageUploaded(response: Response<BaseModel.UploadImageResponse?>?)
    fun onVideoUploaded(response: Response<BaseModel.UploadVideoResponse?>?)
    fun onUploadFailed(throwable: Throwable?)
}
