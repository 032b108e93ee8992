package com.cydelor.ai.facefusion

import com.cydelor.ai.base.AiCancelResponse
import com.cydelor.ai.base.AiTaskResponse
import com.cydelor.ai.base.BaseModel
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * The face-fusion (photo face swap) service under /algo/v1/faceFusion/tencent/. Every call sends
 * the channel as header `cp` and the API version as `apiVersion`; replies are the `{c, m, d}`
 * envelope. A create answers d = {jobId, status}; a query answers the job with its state and, once
 * done, its resultUrl.
 */
interface FaceFusionService {
    /** Uploads face images (parts "files"); d = one URL per part, in order. */
    @Multipart
    @POST("/algo/v1/faceFusion/tencent/uploadFaceImage")
    suspend fun uploadFaceImage(
        @Header("cp") channel: String,
        @Header("apiVersion") apiVersion: Int,
        @Part files: List<MultipartBody.Part>
    ): Response<BaseModel.UploadImageResponse>

    /** Starts a face swap job from a JSON body {projectId, modelId, faceList:[{faceId, imageUrl}], level}. */
    @POST("/algo/v1/faceFusion/tencent/requestFaceSwap")
    suspend fun requestFaceSwap(
        @Header("deviceId") deviceId: String,
        @Header("cp") channel: String,
        @Header("apiVersion") apiVersion: Int,
        @Body job: RequestBody
    ): Response<AiTaskResponse>

    /** Starts a face fusion job; [imageUrls] go out as one repeated field; a null templateId is left out. */
    @FormUrlEncoded
    @POST("/algo/v1/faceFusion/tencent/requestFaceFusion")
    suspend fun requestFaceFusion(
        @Header("cp") channel: String,
        @Header("apiVersion") apiVersion: Int,
        @Field("projectId") projectId: String,
        @Field("modelId") modelId: String,
        @Field("templateId") templateId: String?,
        @Field("imageUrls") imageUrls: List<String>,
        @Field("level") level: Int
    ): Response<AiTaskResponse>

    /** The job's state: d = {jobId, status, progress, resultUrl when done}. */
    @FormUrlEncoded
    @POST("/algo/v1/faceFusion/tencent/queryFaceFusion")
    suspend fun requestFaceFusionResult(
        @Header("cp") channel: String,
        @Header("apiVersion") apiVersion: Int,
        @Field("jobId") jobId: String
    ): Response<AiTaskResponse>

    @FormUrlEncoded
    @POST("/algo/v1/faceFusion/tencent/cancelFaceFusion")
    suspend fun cancelFaceFusion(
        @Header("cp") channel: String,
        @Header("apiVersion") apiVersion: Int,
        @Field("jobId") jobId: String,
        @Field("modelId") modelId: String,
        @Field("projectId") projectId: String
    ): Response<AiCancelResponse>

    /** Moves a running job up the queue; answers like requestFaceFusion. */
    @FormUrlEncoded
    @POST("/algo/v1/faceFusion/tencent/raisePriority")
    suspend fun raisePriority(
        @Header("cp") channel: String,
        @Header("apiVersion") apiVersion: Int,
        @Field("jobId") jobId: String
    ): Response<AiTaskResponse>
}
