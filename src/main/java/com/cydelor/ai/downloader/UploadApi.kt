/*
 * Declares the Retrofit endpoints for uploading a video, a batch of images and a single file as
 * multipart POSTs; each suspend call carries the same cp, version, platform, sign, timeStamp and
 * userId headers and returns the raw Response, so callers read status and body themselves.
 */
package com.cydelor.ai.downloader

import com.cydelor.ai.base.BaseModel
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * uploadImages sends every entry of files as its own part; uploadFile passes the file's MD5 as a
 * query parameter instead of an ifHttps flag.
 */
interface UploadApi {
    /**
     * The video upload pairs the file part with a fileType text part.
     */
    @Multipart
    @POST("/algo/v1/faceFusion/aigc/image2VideoCustomer/upload")
    suspend fun uploadVideo(
        @Header("cp") cp: String,
        @Header("version") version: String,
        @Header("platform") platform: String,
        @Header("sign") sign: String,
        @Header("timeStamp") timeStamp: String,
        @Header("userId") userId: String,
        @Query("ifHttps") ifHttps: Boolean,
        @Part file: MultipartBody.Part?,
        @Part("fileType") params: RequestBody?
    ): Response<BaseModel.UploadVideoResponse?>?

    @Multipart
    @POST("/algo/v1/aiGenerate-aigc/multipleUpload")
    suspend fun uploadImages(
        @Header("cp") cp: String,
        @Header("version") version: String,
        @Header("platform") platform: String,
        @Header("sign") sign: String,
        @Header("timeStamp") timeStamp: String,
        @Header("userId") userId: String,
        @Query("ifHttps") ifHttps: Boolean,
        @Part files: MutableList<MultipartBody.Part?>?
    ): Response<BaseModel.UploadImageResponse?>?

    @Multipart
    @POST("/algo/v1/faceFusion/aigc/file/upload")
    suspend fun uploadFile(
        @Header("cp") cp: String,
        @Header("version") version: String,
        @Header("platform") platform: String,
        @Header("sign") sign: String,
        @Header("timeStamp") timeStamp: String,
        @Header("userId") userId: String,
        @Query("fileMd5") fileMd5: String,
        @Part file: MultipartBody.Part?
    ): Response<BaseModel.StringResponse?>?
}
