/*
 * Declares the Retrofit endpoints the app calls: resource lists, billing and ad reports, per-app
 * templates and config, algorithm model lists, image-stitching tasks and streamed file downloads.
 * Each method only describes an HTTP request, and Retrofit generates the implementation. Callers
 * execute the returned Call, and typed results come back as NetWorkResult or ResourceRepo through
 * the configured converter, while ResponseBody results stay raw for the caller to parse and close.
 */
package com.cydelor.base.net

import com.ufoto.trafficsource.net.NetWorkResult
import com.cydelor.base.bean.ResourceRepo
import com.cydelor.base.bean.StitchingData
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ServerApi {
    /**
     * One GET endpoint backs three methods that differ only in their query set; this one sends the
     * full device description. The Boolean ifHttps is sent as the text true or false.
     */
    @GET("/storyart/ncrnau/beat/getResourceList")
    fun getResourceList(
        @Query("ver") ver: Int,
        @Query("pkg") pkg: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
        @Query("st") st: Int,
        @Query("rt") rt: Int,
        @Query("lang") lang: String,
        @Query("cc") cc: String,
        @Query("resolution") resolution: String,
        @Query("model") model: String,
        @Query("osVersion") osVersion: String,
        @Query("appVersion") appVersion: String,
        @Query("memSize") memSize: Int,
        @Query("platform") platform: Int,
        @Query("ifWise") ifWise: String,
        @Query("ifHttps") ifHttps: Boolean
    ): Call<ResourceRepo>

    /**
     * Same endpoint, with a single packageLevel query in place of the device fields.
     */
    @GET("/storyart/ncrnau/beat/getResourceList")
    fun getPackageResourceList(
        @Query("ver") ver: Int,
        @Query("pkg") pkg: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
        @Query("st") st: Int,
        @Query("rt") rt: Int,
        @Query("lang") lang: String,
        @Query("cc") cc: String,
        @Query("packageLevel") packageLevel: Int,
        @Query("ifWise") ifWise: String,
        @Query("ifHttps") ifHttps: Boolean
    ): Call<ResourceRepo>

    /** Same endpoint, with the detailed device levels in place of packageLevel. */
    @GET("/storyart/ncrnau/beat/getResourceList")
    fun getResourceListByLevelInfo(
        @Query("ver") ver: Int,
        @Query("pkg") pkg: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
        @Query("st") st: Int,
        @Query("rt") rt: Int,
        @Query("lang") lang: String,
        @Query("cc") cc: String,
        @Query("gpuLevel") gpuLevel: Int,
        @Query("cpuLevel") cpuLevel: Int,
        @Query("memoryLevel") memoryLevel: Int,
        @Query("apiLevel") apiLevel: Int,
        @Query("screenLevel") screenLevel: Int,
        @Query("storageLevel") storageLevel: Int,
        @Query("ifWise") ifWise: String,
        @Query("ifHttps") ifHttps: Boolean
    ): Call<ResourceRepo>

    /**
     * The defaultParams entries become query parameters, and the body is sent unchanged. Retrofit
     * rejects a null value in a QueryMap when the call is built, so every entry must be non-null
     * despite the declared type.
     */
    @POST("/billing/property/userReport")
    fun syncUserInfo(
        @QueryMap defaultParams: Map<String, String?>,
        @Body ot: RequestBody
    ): Call<NetWorkResult<Any>>

    /** Ad impression report; same headers as preGeneralBilling. */
    @Headers("Content-Type: application/json")
    @POST("/billing/property/adShowReport")
    fun reportAdShow(
        @Header("userid") userId: String?,
        @Header("cp") cp: String?,
        @Header("version") version: String,
        @Header("platform") platform: String?,
        @Body body: RequestBody
    ): Call<NetWorkResult<Any>>?

    @Headers("Content-Type: application/json")
    @POST("/billing/pre/general")
    fun preGeneralBilling(
        @Header("userid") userId: String?,
        @Header("cp") cp: String?,
        @Header("version") version: String,
        @Header("platform") platform: String?,
        @Body body: RequestBody
    ): Call<NetWorkResult<Any?>>
    /**
     * The appName value is URL-encoded into the path. Retrofit rejects a null path value, so
     * appName must be non-null despite its type.
     */
    @GET("common/{appName}/getStyleTemplates")
    fun getStyleTemplates(
        @Path("appName") appName: String?,
        @QueryMap defaultParams: Map<String, String?>
    ): Call<ResponseBody>
    /**
     * Shares the path and query-map rules of getStyleTemplates and getResourceNew; only the last
     * path segment differs.
     */
    @GET("common/{appName}/resource")
    fun getResource(
        @Path("appName") appName: String?,
        @QueryMap defaultParams: Map<String, String?>
    ): Call<ResponseBody>
    @GET("common/{appName}/resourceNew")
    fun getResourceNew(
        @Path("appName") appName: String?,
        @QueryMap defaultParams: Map<String, String?>
    ): Call<ResponseBody>

    /** Country, A/B test and other app config: a JSON object. */
    @GET("common/{appName}/config")
    fun getConfig(
        @Path("appName") appName: String?,
        @QueryMap defaultParams: Map<String, String?>
    ): Call<ResponseBody?>

    // 模型联合列表
    @GET("common/algo/model/union/list")
    fun getModelUnionList(
        @HeaderMap headers: Map<String, String?>,
        @QueryMap defaultParams: Map<String, String?>
    ): Call<ResponseBody>?

    // Qwen模板列表
    @GET("common/algo/model/effect/tpl/qwen/list")
    fun getQwenTemplateList(
        @HeaderMap headers: Map<String, String?>,
        @QueryMap defaultParams: Map<String, String?>
    ): Call<ResponseBody>?

    // 创建拼接任务
    @Headers("Content-Type: application/json")
    @POST("/algo/v1/faceFusion/aigc/stitchImage/createTask")
    fun createStitchTask(
        @HeaderMap headers: Map<String, @JvmSuppressWildcards Any>,
        @Body body: RequestBody
    ): Call<NetWorkResult<StitchingData>>

    // 查询拼接任务
    @Headers("Content-Type: application/json")
    @POST("/algo/v1/faceFusion/aigc/stitchImage/queryTask")
    fun queryStitchTask(
        @HeaderMap headers: Map<String, @JvmSuppressWildcards Any>,
        @Body body: RequestBody
    ): Call<NetWorkResult<StitchingData>>

    /*-------- 下载 ---------*/
    @Streaming
    @GET
    fun fetchByUrl(@Url fileUrl: String): Call<ResponseBody>?

    @Streaming
    @GET
    fun fetchByUrlWithWise(@Url fileUrl: String, @Query("ifWise") ifWise: String): Call<ResponseBody>
    @Streaming
    @GET
    fun fetchByUrlWithParams(@Url fileUrl: String, @Query("ifWise") ifWise: String,
                             @Query("version") version: String,
                             @Query("api") api: String,
                             @Query("model") model: String): Call<ResponseBody>?
}
