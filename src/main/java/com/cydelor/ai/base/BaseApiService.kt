package com.cydelor.ai.base

import com.cydelor.base.net.HostConfig
import com.cydelor.base.net.ServerRequestManager
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import java.util.concurrent.TimeUnit

/**
 * Calls every AI service shares: the image upload that hands back one URL per part.
 */
interface BaseApiService {
    @Multipart
    @POST("/algo/v1/aiGenerate-aigc/multipleUpload")
    suspend fun uploadImages(
        @Header("userid") userId: String,
        @Header("timeStamp") timeStamp: String,
        @Header("cp") channelName: String,
        @Header("version") appVersion: String,
        @Header("platform") platForm: String,
        @Header("sign") sign: String,
        @Query("ifHttps") ifHttps: Boolean,
        @Part files: List<MultipartBody.Part>
    ): Response<BaseModel.UploadImageResponse>
}

/**
 * Builds the Retrofit services of the AI SDK. The host is the one a client was given; when that
 * is empty, the app's own host setting (the face API host, then the configured app host) is used.
 */
object AiApiFactory {
    const val DEFAULT_TIMEOUT_MS = 60_000L

    /** [host] when set, else the app's AI host; "" when no host is configured anywhere. */
    @JvmStatic
    fun resolveHost(host: String?): String {
        if (!host.isNullOrBlank()) return host.trim()
        val face = runCatching { ServerRequestManager.getFaceApiHost() }.getOrNull()
        if (!face.isNullOrBlank()) return face
        return HostConfig.getHost()
    }

    @JvmStatic
    fun okHttpClient(connectTimeoutMs: Long = DEFAULT_TIMEOUT_MS, readTimeoutMs: Long = DEFAULT_TIMEOUT_MS): OkHttpClient =
        OkHttpClient.Builder()
            .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
            .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
            .writeTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
            .build()

    @JvmStatic
    fun <T> create(host: String?, service: Class<T>): T {
        val base = resolveHost(host).trimEnd('/') + "/"
        return Retrofit.Builder()
            .baseUrl(base)
            .client(okHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(service)
    }
}

/** The AIGC service on [host] (see [AiApiFactory.resolveHost]). */
fun createAigcApiService(host: String?): AigcApiService = AiApiFactory.create(host, AigcApiService::class.java)
