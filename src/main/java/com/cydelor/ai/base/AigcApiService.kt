/*
 * Declares the Retrofit contract for the AIGC backend: each suspend method maps to one HTTP
 * endpoint and returns a Retrofit Response wrapping a feature-specific result type. Every call is
 * a POST that takes a caller-built RequestBody, except getAllPoseSequenceIds, which is a GET with
 * no body. Every method sends the same six headers: user id, time stamp, cp channel, app version,
 * platform and sign. All but one also add the ifWise query flag. Most features come as create,
 * query and cancel routes. The interface keeps no state between calls, so anything tying a query
 * or cancel to an earlier create must travel in the headers or body the caller supplies.
 */
package com.cydelor.ai.base

import com.cydelor.ai.aigc.AIGCResult
import com.cydelor.ai.babypredict.AIGCBabyPredictResult
import com.cydelor.ai.emoVideo.CreateTaskResponse
import com.cydelor.ai.image2video.CancelDanceVideoResponse
import com.cydelor.ai.image2video.DanceVideoResponse
import com.cydelor.ai.image2video.PoseSequenceResultResponse
import com.cydelor.ai.inpaint.AIGCMaskResult
import com.cydelor.ai.inpaintcleaner.InpaintCleanerResult
import com.cydelor.ai.liveportrait.LivePortraitResponse
import com.cydelor.ai.photo.AiPhotoResult
import com.cydelor.ai.photo.CancelResponse
import com.cydelor.ai.photo.CreateModelResult
import com.cydelor.ai.photo.CreateModelResultList
import com.cydelor.ai.photo.CustomModelResponse
import com.cydelor.ai.photo.FaceKeyResultBean
import com.cydelor.ai.photo.FaceKeyTaskBean
import com.cydelor.ai.photo.PictureDetectResponse
import com.cydelor.ai.photo.StringResponse
import com.cydelor.ai.photov2.FaceKeyResultBeanV2
import com.cydelor.ai.swapface.AIGCSwapFaceResult
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit builds the implementation from these annotations at runtime, so each method's behaviour
 * is fixed entirely by its path, header, query and body annotations. A misspelt path or header
 * name is not caught at compile time. Because each method returns Response<T>, a non-2xx reply
 * does not throw: the caller must check isSuccessful and read errorBody. Connection and I/O
 * failures are thrown from the suspend call itself.
 */
interface AigcApiService : BaseApiService {
    @POST("algo/v1/faceFusion/aigc/text2Video/createTask")
    suspend fun createText2VideoTask(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<DanceVideoResponse>

    /**
     * Polls a text-to-video task and shares DanceVideoResponse with the create call, so one
     * handler serves both the first reply and later ones. The Boolean ifWise is written into the
     * URL as the text true or false. Everything else specific to the request travels in the body.
     */
    @POST("algo/v1/faceFusion/aigc/text2Video/queryTask")
    suspend fun queryText2VideoTask(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<DanceVideoResponse>

    /**
     * Cancels a text-to-video task. The reply type is the image2video CancelDanceVideoResponse
     * imported at the top, not the emoVideo class of the same simple name that cancelEmoVideo
     * uses.
     */
    @POST("algo/v1/faceFusion/aigc/text2Video/cancelTask")
    suspend fun cancelText2VideoTask(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<CancelDanceVideoResponse>

    /**
     * Unified text-to-video create. Its path segment spells text2video in lower case, while the
     * three calls above use text2Video. URL paths are case-sensitive, so the two spellings are
     * distinct routes and must be copied exactly when adding similar calls.
     */
    @POST("algo/v1/faceFusion/aigc/text2video/unifiedTaskCreate")
    suspend fun createText2VideoUnifiedTask(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<DanceVideoResponse>

    @GET("/algo/v1/faceFusion/aigc/getAllPoseSequenceId")
    @Headers("Content-Type: application/json")
    suspend fun getAllPoseSequenceIds(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean

    ): Response<PoseSequenceResultResponse>

    @POST("/algo/v1/faceFusion/aigc/image2VideoCreate")
    @Headers("Content-Type: application/json")
    suspend fun createImage2Video(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<DanceVideoResponse>

    /**
     * Second image-to-video create route. It takes the same headers, flag and body parameter as
     * createImage2Video and parses into the same DanceVideoResponse. On the client only the path
     * differs, and whatever this route expects must be put into the body by the caller.
     */
    @POST("/algo/v1/faceFusion/aigc/image2VideoCreateV2")
    @Headers("Content-Type: application/json")
    suspend fun createImage2VideoV2(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<DanceVideoResponse>

    /**
     * Third create route, identical in signature to the first two. The Kotlin signatures cannot
     * tell these versions apart, so passing a body shaped for one version to another compiles fine
     * and can only fail on the server.
     */
    @POST("/algo/v1/faceFusion/aigc/image2VideoCreateV3")
    @Headers("Content-Type: application/json")
    suspend fun createImage2VideoV3(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<DanceVideoResponse>

    /**
     * Fourth create route, under an integrated/ segment rather than directly under aigc/. The
     * reply is still DanceVideoResponse, so callers reuse the same result handling as the earlier
     * create routes.
     */
    @POST("/algo/v1/faceFusion/aigc/integrated/image2VideoCreateV4")
    @Headers("Content-Type: application/json")
    suspend fun createImage2VideoV4(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<DanceVideoResponse>

    /**
     * Creates a custom image-to-video template. It returns CustomModelResponse, the type the query
     * call below also returns, rather than DanceVideoResponse.
     */
    @POST("/algo/v1/faceFusion/aigc/image2VideoCustomer/createTemplate")
    @Headers("Content-Type: application/json")
    suspend fun createImage2VideoTemplate(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<CustomModelResponse>

    /**
     * Queries a custom template. Its reply type matches the create call, so the same parsing
     * covers the initial reply and each later query.
     */
    @POST("/algo/v1/faceFusion/aigc/image2VideoCustomer/queryTemplate")
    @Headers("Content-Type: application/json")
    suspend fun queryImage2VideoTemplate(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<CustomModelResponse>

    /**
     * Cancels a custom template. The CancelResponse here is the photo package's class.
     * cancelAiCustomizeTask and cancelAiStyleTask instead name the aigc package's CancelResponse
     * in full.
     */
    @POST("/algo/v1/faceFusion/aigc/image2VideoCustomer/cancelTemplate")
    @Headers("Content-Type: application/json")
    suspend fun cancelImage2VideoTemplate(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<CancelResponse>

    /**
     * Queries an image-to-video task. The path and query hold no task id, so any such identifier
     * has to go in the body.
     */
    @POST("/algo/v1/faceFusion/aigc/image2VideoQuery")
    @Headers("Content-Type: application/json")
    suspend fun queryImage2Video(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<DanceVideoResponse>

    /**
     * Cancels an image-to-video task. It parses into the image2video CancelDanceVideoResponse, the
     * same class used by the text-to-video, VideoHd, beat and GX cancels.
     */
    @POST("/algo/v1/faceFusion/aigc/image2VideoCancel")
    @Headers("Content-Type: application/json")
    suspend fun cancelImage2Video(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<CancelDanceVideoResponse>

    /**
     * Integrated image-to-video create. The user header is written userId here but userid almost
     * everywhere else. HTTP header names are case-insensitive, so servers treat both as the same
     * header, though OkHttp sends the literal case as written over HTTP/1.1.
     */
    @POST("/algo/v1/faceFusion/aigc/image2video/integratedTaskCreate")
    @Headers("Content-Type: application/json")
    suspend fun createIntegratedImage2VideoTask(
        @Header("userId") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<DanceVideoResponse>

    @POST("algo/v1/faceFusion/aigc/createVideoHdTask")
    suspend fun createVideoHdTask(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<DanceVideoResponse>

    /**
     * Queries a video-HD task. The DanceVideoResponse reply matches the create call, so one
     * handler can read both.
     */
    @POST("algo/v1/faceFusion/aigc/queryVideoHdTask")
    suspend fun queryVideoHdTask(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<DanceVideoResponse>

    /**
     * Cancels a video-HD task. Like every cancel here, it is a POST with a body rather than a
     * DELETE, and it carries the same headers and ifWise flag as the create call.
     */
    @POST("algo/v1/faceFusion/aigc/cancelVideoHdTask")
    suspend fun cancelVideoHdTask(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<CancelDanceVideoResponse>

    /**
     * Creates an emo video task. Its reply is the emoVideo CreateTaskResponse, which queryEmoVideo
     * also returns, instead of the DanceVideoResponse used by the other video features.
     */
    @POST("/algo/v1/faceFusion/aigc/emoVideoCreate")
    @Headers("Content-Type: application/json")
    suspend fun createEmoVideo(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<CreateTaskResponse>

    /**
     * Queries an emo video task, using the same CreateTaskResponse reply type as its create call.
     */
    @POST("/algo/v1/faceFusion/aigc/emoVideoQuery")
    @Headers("Content-Type: application/json")
    suspend fun queryEmoVideo(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<CreateTaskResponse>

    /**
     * Cancels an emo video task. The return type is written fully qualified because the
     * image2video CancelDanceVideoResponse is already imported under the same simple name.
     * Shortening it to the simple name would switch the reply to the image2video class without any
     * compile error.
     */
    @POST("/algo/v1/faceFusion/aigc/emoVideoCancel")
    @Headers("Content-Type: application/json")
    suspend fun cancelEmoVideo(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<com.cydelor.ai.emoVideo.CancelDanceVideoResponse>

    /**
     * Fifth image-to-video create route, placed under image2video/ rather than directly under
     * aigc/. It has the same signature and DanceVideoResponse reply as the four earlier create
     * routes.
     */
    @POST("/algo/v1/faceFusion/aigc/image2video/image2VideoCreateV5")
    @Headers("Content-Type: application/json")
    suspend fun createImage2VideoV5(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<DanceVideoResponse>

    /**
     * Unified image-to-video create. It is the only method without the ifWise query parameter, so
     * its URL carries no ifWise at all. It is also one of two methods that spell the user header
     * userId.
     */
    @POST("/algo/v1/faceFusion/aigc/image2video/unifiedTaskCreate")
    @Headers("Content-Type: application/json")
    suspend fun createImage2VideoUnifiedTask(
        @Header("userId") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Body body: RequestBody
    ): Response<DanceVideoResponse>

    /**
     * Creates an image-to-video task in the image2video/ route family; queryImage2VideoTask below
     * is its query partner. It returns DanceVideoResponse like the older image2VideoCreate routes.
     */
    @POST("/algo/v1/faceFusion/aigc/image2video/createTask")
    @Headers("Content-Type: application/json")
    suspend fun createImage2VideoTask(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<DanceVideoResponse>

    /**
     * Query partner of createImage2VideoTask under the same image2video/ prefix, sharing its
     * DanceVideoResponse reply.
     */
    @POST("/algo/v1/faceFusion/aigc/image2video/queryTask")
    @Headers("Content-Type: application/json")
    suspend fun queryImage2VideoTask(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<DanceVideoResponse>

    // 创建 beat 视频任务
    @POST("/algo/v1/faceFusion/aigc/beatImage2Video/createNormalTask")
    @Headers("Content-Type: application/json")
    suspend fun createBeatImage2VideoNormalTask(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<DanceVideoResponse>

    // 查询 beat 视频任务状态
    @POST("/algo/v1/faceFusion/aigc/beatImage2Video/queryTask")
    @Headers("Content-Type: application/json")
    suspend fun queryBeatImage2VideoTask(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<DanceVideoResponse>

    // 取消 beat 视频任务
    @POST("/algo/v1/faceFusion/aigc/beatImage2Video/cancelTask")
    @Headers("Content-Type: application/json")
    suspend fun cancelBeatImage2VideoTask(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<CancelDanceVideoResponse>

    /**
     * Creates a picture-detect task and returns StringResponse. The Kotlin parameter is named
     * secret, but its annotation still sends it in the sign header, so it fills the same header as
     * the sign parameter of every other method.
     */
    @POST("/algo/v1/faceFusion/aigc/createPictureDetectTask")
    @Headers("Content-Type: application/json")
    suspend fun createPictureDetectTask(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") secret: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<StringResponse>


    /**
     * Queries a picture-detect task and parses into the photo package's PictureDetectResponse. The
     * body parameter is named map but is an okhttp3 RequestBody like the rest, so the caller must
     * already have serialized any map into it.
     */
    @POST("/algo/v1/faceFusion/aigc/queryPictureDetectTask")
    @Headers("Content-Type: application/json")
    suspend fun queryPictureDetectTask(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body map: RequestBody
    ): Response<PictureDetectResponse>

    /**
     * Creates an AI photo task. Its AiPhotoResult reply is the same type returned by the V2 create
     * and by queryAiPhotoTask.
     */
    @POST("/algo/v1/faceFusion/aigc/createAiPhotoTask")
    @Headers("Content-Type: application/json")
    suspend fun createAiPhotoTask(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<AiPhotoResult>

    /**
     * Second AI photo create route with the same signature and reply type as createAiPhotoTask;
     * only the path differs.
     */
    @POST("/algo/v1/faceFusion/aigc/createAiPhotoTaskV2")
    @Headers("Content-Type: application/json")
    suspend fun createAiPhotoTaskV2(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<AiPhotoResult>

    /**
     * Queries an AI photo task. It shares AiPhotoResult with both create routes, so one parser
     * handles the reply whichever create route was used.
     */
    @POST("/algo/v1/faceFusion/aigc/queryAiPhotoTask")
    @Headers("Content-Type: application/json")
    suspend fun queryAiPhotoTask(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<AiPhotoResult>

    /**
     * Fetches face information and parses into the makeupTask package's PictureDetectResponse. The
     * type is named in full because several packages define a class with that simple name.
     */
    @POST("/algo/v1/faceFusion/aigc/getFaceInfo")
    @Headers("Content-Type: application/json")
    suspend fun getFaceInfo(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<com.cydelor.ai.makeupTask.PictureDetectResponse>

    /**
     * Checks a picture for the emo video feature. The reply is the emoVideo PictureDetectResponse,
     * fully qualified so it does not clash with the imported photo class.
     */
    @POST("/algo/v1/faceFusion/aigc/emoImageDetect")
    @Headers("Content-Type: application/json")
    suspend fun detectEmoPicture(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<com.cydelor.ai.emoVideo.PictureDetectResponse>

    /**
     * Checks a picture for image-to-video. The reply is the image2video PictureDetectResponse,
     * another class sharing that simple name.
     */
    @POST("/algo/v1/faceFusion/aigc/image2VideoDetect")
    @Headers("Content-Type: application/json")
    suspend fun detectImage2VideoPicture(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<com.cydelor.ai.image2video.PictureDetectResponse>

    /**
     * Lists AI photo models. The reply is CreateModelResultList, unlike the single
     * CreateModelResult returned by the two create-model calls.
     */
    @POST("/algo/v1/faceFusion/aigc/queryAiPhotoModels")
    @Headers("Content-Type: application/json")
    suspend fun queryAiPhotoModels(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<CreateModelResultList>

    /**
     * Creates an AI photo model and returns CreateModelResult.
     */
    @POST("/algo/v1/faceFusion/aigc/createAiPhotoModel")
    @Headers("Content-Type: application/json")
    suspend fun createAiPhotoModel(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<CreateModelResult>

    /**
     * Second create-model route, identical in signature and reply type to createAiPhotoModel.
     */
    @POST("/algo/v1/faceFusion/aigc/createAiPhotoModelV2")
    @Headers("Content-Type: application/json")
    suspend fun createAiPhotoModelV2(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<CreateModelResult>

    /**
     * Creates a face-key task and returns FaceKeyTaskBean, the same type the V2 create returns.
     */
    @POST("/algo/v1/faceFusion/aigc/createFaceKeyTask")
    @Headers("Content-Type: application/json")
    suspend fun createFaceKeyTask(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<FaceKeyTaskBean>

    /**
     * Queries a face-key task into FaceKeyResultBean. The V1 and V2 creates share FaceKeyTaskBean,
     * but their queries parse into different types. Switching a caller from V1 to V2 therefore
     * means changing its result type as well as the path.
     */
    @POST("/algo/v1/faceFusion/aigc/queryFaceKeyTask")
    @Headers("Content-Type: application/json")
    suspend fun queryFaceKeyTask(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<FaceKeyResultBean>

    /**
     * Second face-key create route, with the same signature and FaceKeyTaskBean reply as
     * createFaceKeyTask.
     */
    @POST("/algo/v1/faceFusion/aigc/createFaceKeyTaskV2")
    @Headers("Content-Type: application/json")
    suspend fun createFaceKeyTaskV2(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<FaceKeyTaskBean>

    /**
     * V2 face-key query. It parses into FaceKeyResultBeanV2 from the photov2 package rather than
     * FaceKeyResultBean.
     */
    @POST("/algo/v1/faceFusion/aigc/queryFaceKeyTaskV2")
    @Headers("Content-Type: application/json")
    suspend fun queryFaceKeyTaskV2(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<FaceKeyResultBeanV2>

    /**
     * Creates an AI customize task. The AIGCResult reply is shared with queryAiCustomizeTask and
     * with the AI style, image-to-image and portrait creates.
     */
    @POST("/algo/v1/faceFusion/aigc/createAiCustomizeTask")
    @Headers("Content-Type: application/json")
    suspend fun createAiCustomizeTask(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<AIGCResult>

    /**
     * Cancels an AI customize task. The reply is the aigc package's CancelResponse, named in full
     * because the imported CancelResponse belongs to the photo package.
     */
    @POST("/algo/v1/faceFusion/aigc/cancelAiCustomizeTask")
    @Headers("Content-Type: application/json")
    suspend fun cancelAiCustomizeTask(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<com.cydelor.ai.aigc.CancelResponse>

    /**
     * Queries an AI customize task into AIGCResult, the same type as its create call.
     */
    @POST("/algo/v1/faceFusion/aigc/queryAiCustomizeTask")
    @Headers("Content-Type: application/json")
    suspend fun queryAiCustomizeTask(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<AIGCResult>


    /**
     * Creates an AI style task. This path sits directly under faceFusion/, without the aigc/
     * segment most other routes have, so it cannot be derived from the other paths just by
     * changing the last segment.
     */
    @POST("/algo/v1/faceFusion/createAiStyleTask")
    @Headers("Content-Type: application/json")
    suspend fun createAiStyleTask(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<AIGCResult>

    /**
     * Cancels an AI style task, also outside the aigc/ segment. It returns the aigc package's
     * CancelResponse.
     */
    @POST("/algo/v1/faceFusion/cancelAiStyleTask")
    @Headers("Content-Type: application/json")
    suspend fun cancelAiStyleTask(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<com.cydelor.ai.aigc.CancelResponse>

    /**
     * Queries an AI style task, with the same prefix without aigc/ and the same AIGCResult reply
     * as its create call.
     */
    @POST("/algo/v1/faceFusion/queryAiStyleTask")
    @Headers("Content-Type: application/json")
    suspend fun queryAiStyleTask(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<AIGCResult>

    /**
     * Image-to-image AI style create. Its last segment matches createAiStyleTask, but the path
     * adds aigc/image2image/, so the two reach different routes while sharing the AIGCResult
     * reply.
     */
    @POST("/algo/v1/faceFusion/aigc/image2image/createAiStyleTask")
    @Headers("Content-Type: application/json")
    suspend fun createImage2ImageAiStyleTask(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<AIGCResult>

    /**
     * Creates an image-to-image task under the same aigc/image2image/ prefix. It also returns
     * AIGCResult.
     */
    @POST("/algo/v1/faceFusion/aigc/image2image/createImageTask")
    @Headers("Content-Type: application/json")
    suspend fun createImage2ImageTask(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<AIGCResult>

    /**
     * Creates a portrait image task under the portraitAgent/ prefix; the reply is again
     * AIGCResult.
     */
    @POST("/algo/v1/faceFusion/aigc/portraitAgent/createPortraitImageTask")
    @Headers("Content-Type: application/json")
    suspend fun createPortraitImageTask(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<AIGCResult>

    @POST("/algo/v1/faceFusion/aigc/babyPredictCreate")
    suspend fun createBabyPredict(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<AIGCBabyPredictResult>

    /**
     * V2 baby-predict create. Its reply is the babypredictV2 AIGCBabyPredictResult, named in full
     * because the imported class with that simple name belongs to the babypredict package.
     */
    @POST("/algo/v1/faceFusion/aigc/babyPredictCreateV2")
    @Headers("Content-Type: application/json")
    suspend fun createBabyPredictV2(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<com.cydelor.ai.babypredictV2.AIGCBabyPredictResult>

    /**
     * Queries a baby-predict task into the babypredict package's result, the same class the V1
     * create returns.
     */
    @POST("/algo/v1/faceFusion/aigc/babyPredictQuery")
    @Headers("Content-Type: application/json")
    suspend fun queryBabyPredict(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<AIGCBabyPredictResult>

    /**
     * V2 baby-predict query, parsing into the babypredictV2 result like createBabyPredictV2.
     * Pairing a V1 create with this query, or the reverse, would read the reply with a different
     * class.
     */
    @POST("/algo/v1/faceFusion/aigc/babyPredictQueryV2")
    @Headers("Content-Type: application/json")
    suspend fun queryBabyPredictV2(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<com.cydelor.ai.babypredictV2.AIGCBabyPredictResult>

    @POST("/algo/v1/faceFusion/aigc/createInpaintCleaner")
    suspend fun createInpaintCleaner(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<InpaintCleanerResult>

    @POST("/algo/v1/faceFusion/aigc/createInpaintAnything")
    @Headers("Content-Type: application/json")
    suspend fun createInpaintAnything(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<AIGCMaskResult>

    /**
     * Creates a live portrait task. LivePortraitResponse is shared with the query call below.
     */
    @POST("/algo/v1/faceFusion/aigc/livePortraitCreate")
    @Headers("Content-Type: application/json")
    suspend fun createLivePortrait(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<LivePortraitResponse>

    /**
     * Queries a live portrait task, with the same LivePortraitResponse reply type as its create
     * call.
     */
    @POST("/algo/v1/faceFusion/aigc/livePortraitQuery")
    @Headers("Content-Type: application/json")
    suspend fun queryLivePortrait(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<LivePortraitResponse>

    /**
     * Video-HD create on a separate route. Unlike createVideoHdTask, its path starts with a slash,
     * so it resolves from the host root. Like that call, it sets no fixed Content-Type.
     */
    @POST("/algo/v1/faceFusion/aigc/createVideoHdTaskVidu")
    suspend fun createVideoHdTaskVidu(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<DanceVideoResponse>

    //编辑图片接口
    @POST("/algo/v1/faceFusion/aigc/createSwapFace")
    suspend fun createSwapFace(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<AIGCSwapFaceResult>

    /**
     * GX template videos: create, query and cancel, like the image2video/ calls.
     */
    @POST("/algo/v1/faceFusion/aigc/gxAiVideo/createTask")
    @Headers("Content-Type: application/json")
    suspend fun createGXAiVideoTask(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<DanceVideoResponse>

    /**
     * Queries a GX template video task, returning the same DanceVideoResponse as
     * createGXAiVideoTask.
     */
    @POST("/algo/v1/faceFusion/aigc/gxAiVideo/queryTask")
    @Headers("Content-Type: application/json")
    suspend fun queryGXAiVideoTask(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<DanceVideoResponse>

    /**
     * Cancels a GX template video task. The reply is the image2video CancelDanceVideoResponse, as
     * in the image2video cancel calls.
     */
    @POST("/algo/v1/faceFusion/aigc/gxAiVideo/cancelTask")
    @Headers("Content-Type: application/json")
    suspend fun cancelGXAiVideoTask(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifWise") ifWise: Boolean,
        @Body body: RequestBody
    ): Response<CancelDanceVideoResponse>
}
