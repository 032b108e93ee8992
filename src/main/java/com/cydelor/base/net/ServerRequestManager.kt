/*
 * Wraps one shared Retrofit client for the app server and sends the app's content, config,
 * reporting, AI-task and file-download requests. The companion holds the host fields and the
 * client. configureHosts, updateHost or setRemoteConfigHost must run first, because each request
 * method does nothing while apiService is still null. Most list requests build a query map with
 * buildBaseParams or buildDayParams, enqueue an asynchronous call, and pass the body to
 * decodeResponse, which delivers a parsed object through res or an error text through block. Files
 * arrive through downloadResourceZip, whose state is kept in ResourceStateManager and pendingUrls,
 * or through beatCloudMusicDownload, which streams to a temp file in writeFile2Disk and finishes
 * in handleDownloadedFile.
 */
package com.cydelor.base.net

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.android.library.common.billinglib.data.IapSyncUserInfoRequest
import com.ufoto.trafficsource.net.NetWorkResult
import com.cydelor.base.AppSettings
import com.cydelor.base.AppSettings2
import com.cydelor.base.CountryCodeManager
import com.cydelor.base.bean.AiToolData
import com.cydelor.base.bean.BannerResponse
import com.cydelor.base.bean.DownLoadType
import com.cydelor.base.bean.MagicAiResponse
import com.cydelor.base.bean.MusicCateBean
import com.cydelor.base.bean.RefToImageStyleResponse
import com.cydelor.base.bean.RefToVideoStyleResponse
import com.cydelor.base.bean.ResourceRepo
import com.cydelor.base.bean.StitchingData
import com.cydelor.base.bean.TemplateResponse
import com.cydelor.base.bean.UpdateInformation
import com.cydelor.base.bean.UpdateVersionBean
import com.cydelor.base.manager.ResourceStateManager
import com.cydelor.base.netshine.NetShine
import com.cydelor.base.other.NetworkInterceptors
import com.cydelor.base.other.ResourceState
import com.cydelor.common.utils.AppContextHolder
import com.cydelor.common.utils.AppUtils
import com.cydelor.common.utils.AppVersionUtils
import com.cydelor.common.utils.AssetUtils
import com.cydelor.common.utils.DeviceUtils
import com.cydelor.common.utils.LogUtil
import com.cydelor.common.utils.SevenZUtils
import com.cydelor.iaa.sdk.IaaActivityTracker
import app.analytics.AnalyticsTracker
import converter.ResponseConverterFactory
import download.FileWriteCallback
import encrypt.EncryptUtils
import interceptor.RequestInterceptor
import json.JsonUtil
import packagelevel.PackageLevelManager
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.Response as RetrofitResponse

/**
 * Singleton reached through getInstance or getInstance2, which both return the same instance; the
 * private constructor stops other code from creating more.
 */
class ServerRequestManager private constructor() {
    private var downloadListenerMap: Map<String, FileWriteCallback> = ConcurrentHashMap()
    /**
     * Fixed paging and grouping values that loadResourceList sends with every resource-list
     * request: page 1 with up to 999 entries in group 1107, request type 1.
     */
    private val resourcePageSize = 999
    private val resourceGroupId = 1107
    private val resourcePageIndex = 1
    private val resourceRequestType = 1
    /**
     * Scope for the banner, country and A/B requests. It runs on the main dispatcher unless a
     * launch names another, and those methods switch to IO to build their calls.
     */
    private val coroutineScope = MainScope()

    /**
     * Holds the single instance. The companion copies it into instance when the companion is
     * initialized, so both getters return the same object.
     */
    private object InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        val instance = ServerRequestManager()
    }

    companion object {
        /**
         * Both stay null until initRetrofit succeeds; each request method checks apiService and
         * quietly does nothing while it is null.
         */
        private var retrofit: Retrofit? = null
        private var apiService: ServerApi? = null
        private val instance: ServerRequestManager = InstanceHolder.instance
        // No address is fixed in code: every host comes from HostConfig / the remote host setting.
        private var apiHost: String = ""
        /**
         * configureHosts and updateHost set these three to the same trimmed value as apiHost; only
         * apiHost feeds the Retrofit base URL.
         */
        private var faceApiHost: String = ""
        private var cpHost: String = ""
        private var faceApiAltHost: String = ""
        /**
         * Stored and returned as is; no request built in this class reads it.
         */
        private var serverChannelExtra: String? = null
        private var beatDownloadListenerMap: Map<String, FileWriteCallback> = ConcurrentHashMap()


        fun getApiHost(): String = apiHost
        fun getCpHost(): String = cpHost

        fun getFaceApiHost(): String = faceApiHost

        fun getInstance() = instance

        fun getInstance2() = instance

        /** The api host's domain, reported with analytics events. */
        fun getDomain(): String = Uri.parse(apiHost).host ?: apiHost

        /** Host the AI uploads (stitching images) go to. */
        @get:JvmName("pendingUrlsHost")
        val pendingUrls: String get() = faceApiHost

        /**
         * Same value as the pendingUrls property, for Java callers. Inside the class's instance
         * methods the name pendingUrls resolves to the instance list of in-flight download URLs,
         * not to this host.
         */
        fun getPendingUrls(): String = faceApiHost

        fun setServerChannelExtra(extra: String?) { serverChannelExtra = extra }

        fun getServerChannelExtra(): String? = serverChannelExtra

        /**
         * Points every host at [host] (remote config, tests, the start command) and rebuilds the
         * client; an empty host is ignored.
         */
        fun updateHost(host: String) {
            if (TextUtils.isEmpty(host)) return
            // Trailing slashes are stripped so that initRetrofit can append exactly one separator:
            // 'x//' becomes 'x'.
            val h = host.trimEnd('/')
            faceApiHost = h
            cpHost = h
            faceApiAltHost = h
            // apiHost is set last, and the client is rebuilt there, so the new base URL takes
            // effect only through this call.
            setRemoteConfigHost(h)
        }

        fun getFaceApiAltHost(): String = faceApiAltHost

        /**
         * Interceptor that passes the fixed resource host to rewriteResHostRequest for every
         * request.
         */
        private fun createResHostInterceptor(): Interceptor {
            return Interceptor { chain ->
                val resHost = "res.vendor.example"
                rewriteResHostRequest(resHost, chain)
            }
        }

        /**
         * Requests to the given host, compared ignoring case, go out unchanged. Any other request
         * gets ifWise=true appended to its query; addQueryParameter appends even when ifWise is
         * already present.
         */
        private fun rewriteResHostRequest(
            originalRequestOrigin: String,
            chain: Interceptor.Chain,
        ): Response {
            val originalRequest = chain.request()
            return if (originalRequestOrigin.equals(originalRequest.url.host, true)) {
                chain.proceed(originalRequest)
            } else {
                val url = originalRequest.url.newBuilder()
                    .addQueryParameter("ifWise", "true")
                    .build()
                val newRequest = originalRequest.newBuilder().url(url).build()
                chain.proceed(newRequest)
            }
        }

        /**
         * Builds a new client and service from the current apiHost, replacing the old ones, so it
         * must run after each apiHost change. Interceptors run in the order added, so the logging
         * interceptor sees each request before the ifWise rewrite and the common and request
         * interceptors change it. Timeouts are 20 s to connect and 60 s to read or write.
         */
        private fun initRetrofit() {
            val httpLoggingInterceptor = HttpLoggingInterceptor()
            // Bodies are logged only in debug builds; release builds log nothing.
            httpLoggingInterceptor.level = if (AppUtils.isDebug()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            try {
                val builder = OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(httpLoggingInterceptor)
                    .addInterceptor(createResHostInterceptor())
                    .addInterceptor(NetworkInterceptors.createCommonInterceptor())
                    .addInterceptor(RequestInterceptor.getInstance())
                retrofit = Retrofit.Builder()
                    .baseUrl(getApiHost() + File.separator)
                    .addConverterFactory(ResponseConverterFactory.create())
                    .client(builder.build())
                    .build()
                apiService = retrofit!!.create(ServerApi::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * 通过替换网络请求的Host
         */
        fun setRemoteConfigHost(remoteConfigHost: String) {
            if (TextUtils.isEmpty(remoteConfigHost)) {
                return
            }
            LogUtil.info(
                "ServerRequestManager",
                "setNetworkRequestHostByRemoteConfig  before host is ${getApiHost()}"
            )
            // The value is stored exactly as given; unlike updateHost and configureHosts, this
            // method does not trim a trailing slash.
            apiHost = remoteConfigHost
            LogUtil.info(
                "ServerRequestManager",
                "setNetworkRequestHostByRemoteConfig  now host is ${getApiHost()}"
            )
            initRetrofit()
        }

        /**
         * Picks the startup host. The stored remote host wins only when it is non-empty and
         * Uri.parse finds a host part in it; otherwise HostConfig's local host is used. isDebug is
         * not read. The client is built only on the first call: once retrofit exists, a later call
         * updates the host fields, but the client keeps its old base URL until setRemoteConfigHost
         * or updateHost runs.
         */
        fun configureHosts(isDebug: Boolean) {
            val host = when {
                // A remote value with no scheme, such as 'abc', parses with a null host, so the
                // local host is used instead.
                !TextUtils.isEmpty(AppSettings2.getRemoteHost()) && !TextUtils.isEmpty(Uri.parse(AppSettings2.getRemoteHost()).host) -> {
                    AppSettings2.getRemoteHost().apply {
                        LogUtil.info("ServerRequestManager", "Use remote config host : $this")
                    }
                }
                else -> {
                    HostConfig.getLocalHost().apply {
                        LogUtil.info("ServerRequestManager", "Use local config host : $this")
                    }
                }
            }

            apiHost =  host.trimEnd('/')
            // One app server serves the face API and cp endpoints too, debug or not.
            faceApiHost = apiHost
            cpHost = apiHost
            faceApiAltHost = apiHost


            if (retrofit == null)  initRetrofit()
        }

    }

    private var emptyString = ""
    private val pendingUrls = mutableListOf<String>()

    /**
     * Settings key under which the URL of the cached tool list is stored; getCachedToolsData
     * compares the stored value with its str argument.
     */
    private val CACHE_KEY = "Cached_Ai_Tool_List"

    /**
     * Returns a day bucket for the day request parameter, based on the stored first-launch time;
     * the very first call stores the current time and returns 0. Days 0 and 1 map to themselves,
     * and later days cycle through 2 to 5: 2.4 days gives 2, 5.9 gives 5, and 6.1 gives
     * ((6-2)%4)+2 = 2 again.
     */
    fun getDaysSinceFirstLaunch(): Int {
        val firsrLaunchTime =
            AppSettings2.getFirstLaunchTime(-1L)
        if (firsrLaunchTime == (-1).toLong()) {
            AppSettings2.setFirstLaunchTime(System.currentTimeMillis())
            return 0
        } else {
            val beforeDays: Float =
                (System.currentTimeMillis() - AppSettings2.getFirstLaunchTime(-1L)) / 1000f / 60 / 60 / 24
            val countryDay = if (beforeDays < 1) {
                0
            } else if (beforeDays < 2) {
                1
            } else {
                ((beforeDays.toInt() - 2) % 4) + 2
            }
            return countryDay
        }
    }

    /**
     * Reads the installed versionCode of the context's package and returns 0 if the package lookup
     * fails.
     */
    private fun getVersionCode(context: Context): Int {
        val pm: PackageManager = context.packageManager
        var versionCode = 0
        try {
            versionCode = pm.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionCode
    }

    /**
     * Common query parameters for the plain resource and style requests. country is added only
     * when a code is stored, and its presence later selects getResourceNew over getResource.
     * packageLevel falls back to 1 when PackageLevelManager throws.
     */
    private fun buildBaseParams(appContext: Context): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["version"] = "${getVersionCode(appContext)}"
        params["cp"] = appContext.packageName
        params["platform"] = "1"
        var packageLevel = 1
        try {
            packageLevel = PackageLevelManager.getPackageLevel(appContext)
        } catch (e: Exception) {
        }
        if (AppSettings2.getCountryCode(appContext).isNotEmpty()) {
            params["country"] = AppSettings2.getCountryCode(appContext)
        }
        params["ifHttps"] = "true"
        params["packageLevel"] = packageLevel.toString()
        return params
    }

    /**
     * Parameters for the day-aware list requests: version, package, platform and country, plus
     * day, language and the stored abTest and abTestName. Reading day can store the first-launch
     * time on the first call.
     */
    private fun buildDayParams(appContext: Context): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["version"] = "${getVersionCode(appContext)}"
        params["cp"] = appContext.packageName
        params["platform"] = "1"
        params["ifHttps"] = "true"
        params["day"] = "${getDaysSinceFirstLaunch()}"
        params["language"] = CountryCodeManager.getLanguage3()

        if (AppSettings2.getCountryCode(appContext).isNotEmpty()) {
            params["country"] = AppSettings2.getCountryCode(appContext)
        }
        params["abTest"] = AppSettings2.getAbTest()
        params["abTestName"] = AppSettings2.getAbTestName()
        // Side effect of every build: the stored country, which may be empty, is pushed to
        // IaaActivityTracker.
        IaaActivityTracker.updateCountry(AppSettings2.getCountryCode(appContext))

        var packageLevel = 1
        try {
            packageLevel = PackageLevelManager.getPackageLevel(appContext)
        } catch (e: Exception) {
        }
        params["packageLevel"] = packageLevel.toString()
        return params
    }

    /**
     * Loads the home banner resource and decodes it as BannerResponse. Unlike the other list
     * loaders, the call is built on the IO dispatcher, and every transport or status failure posts
     * block to the main thread; decodeResponse posts its own results there too.
     */
    fun loadHomeBannerData(appContext: Context, block: ((String) -> Unit)?, res: ((BannerResponse) -> Unit)?) {
        val params = buildBaseParams(appContext).apply {
            put("ifWise", "true")
        }

        coroutineScope.launch(Dispatchers.IO) {
            try {
                apiService?.let {
                    // A stored country code selects the getResourceNew endpoint; without one,
                    // getResource is used.
                    val call = if (params.containsKey("country")) {
                        it.getResourceNew("vibe", params)
                    } else {
                        it.getResource("vibe", params)
                    }

                    call.enqueue(object : Callback<ResponseBody> {
                        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                            coroutineScope.launch(Dispatchers.Main) {
                                block?.invoke(t.toString())
                            }
                        }

                        override fun onResponse(
                            call: Call<ResponseBody>,
                            resp: RetrofitResponse<ResponseBody>
                        ) {
                            val respCode = resp.code()
                            if (resp.isSuccessful && respCode == 200) {
                                resp.body()?.let {
                                    val responseBody = String(it.bytes(), Charsets.UTF_8)
                                    LogUtil.debug("loadHomeBannerData", "responseBody $responseBody")
                                    decodeResponse(
                                        BannerResponse::class.java,
                                        responseBody,
                                        block,
                                        res,
                                    ) { msg ->
                                        LogUtil.debug("loadHomeBannerData", msg)
                                    }
                                }
                            } else {
                                coroutineScope.launch(Dispatchers.Main) {
                                    block?.invoke("code = $respCode, msg = ${resp.message()}")
                                }
                            }
                        }

                    })
                }
            } catch (e: Exception) {
                // launch here is the enclosing IO coroutine's scope, so the error is delivered by
                // a child coroutine on the main thread.
                launch(Dispatchers.Main) {
                    block?.invoke(e.toString())
                }
            } catch (e: InternalError) {
                launch(Dispatchers.Main) {
                    block?.invoke("InternalError: Invoking fill with bad arg 0, " + "type 'Ljava/lang/String;'")
                }
            }
        }
    }

    /**
     * Requests style templates filtered by hotTag, which is sent as gender, and decodes them as
     * MagicAiResponse. Transport and HTTP errors call block directly inside the Retrofit callback
     * rather than posting it; decoded results and decode errors arrive on the main thread through
     * decodeResponse.
     */
    fun loadMagicAiData(appContext: Context, hotTag: Int, block: ((String) -> Unit)?, res: ((MagicAiResponse) -> Unit)?) {
        val params = buildBaseParams(appContext).apply {
            put("gender", hotTag.toString())
        }

        apiService?.let {
            // Building the call can throw InternalError; that is reported through block, and the
            // method returns without enqueuing anything.
            val call = try {
                it.getStyleTemplates("vibe", params)
            } catch (e: InternalError) {
                block?.invoke("InternalError: Invoking fill with bad arg 0, " + "type 'Ljava/lang/String;'")
                return
            }

            call.enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    block?.invoke(t.toString())
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    resp: RetrofitResponse<ResponseBody>
                ) {
                    // Only HTTP 200 counts as success; other 2xx codes fall into the error branch
                    // along with their code and message.
                    if (resp.isSuccessful && resp.code() == 200) {
                        resp.body()?.let {
                            val responseBody = String(it.bytes(), Charsets.UTF_8)
                            LogUtil.debug("loadMagicAiData", "responseBody --> $responseBody")
                            decodeResponse(
                                MagicAiResponse::class.java,
                                responseBody,
                                block,
                                res,
                            ) { msg ->
                                LogUtil.debug("loadMagicAiData", msg)
                            }
                        }
                    } else {
                        block?.invoke("code = ${resp.code()}, msg = ${resp.message()}")
                    }
                }
            })
        }
    }

    /**
     * Loads the template list with the day-aware parameters, choosing the endpoint the same way
     * loadHomeBannerData does, and decodes it as TemplateResponse.
     */
    fun loadTemplateListData(
        appContext: Context,
        block: ((String) -> Unit)?,
        res: ((TemplateResponse) -> Unit)?
    ) {
        val params = buildDayParams(appContext)

        apiService?.let {
            val call = try {
                if (params.containsKey("country")) {
                    it.getResourceNew("vibe", params)
                } else {
                    it.getResource("vibe", params)
                }
            } catch (e: InternalError) {
                block?.invoke("InternalError: Invoking fill with bad arg 0, " + "type 'Ljava/lang/String;'")
                return
            }

            call.enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    block?.invoke(t.toString())
                }

                override fun onResponse(call: Call<ResponseBody>, resp: RetrofitResponse<ResponseBody>) {
                    if (resp.isSuccessful && resp.code() == 200) {
                        // A successful response with no body calls neither block nor res.
                        resp.body()?.let {
                            val responseBody = String(it.bytes(), Charsets.UTF_8)
                            LogUtil.debug("loadTemplateListData", responseBody)

                            decodeResponse(
                                TemplateResponse::class.java,
                                responseBody,
                                block,
                                res,
                            ) { msg ->
                                LogUtil.debug("loadTemplateListData", msg)
                            }
                        }
                    } else {
                        block?.invoke("code = ${resp.code()}, msg = ${resp.message()}")
                    }
                }
            })
        }
    }

    /**
     * 开始下载
     *
     * @param fileName  存储的文件名称
     * @param zipUrl 存储的网络路径
     */
    fun downloadResourceZip(
        context: Context,
        fileName: String,
        zipUrl: String,
        failBlock: ((fileName: String, state: ResourceState, msg: String) -> Unit),
        successBlock: ((resp: RetrofitResponse<ResponseBody>) -> Unit)
    ) {
        val resultUrlHttps = if (zipUrl.startsWith("http://")) {
            zipUrl.replace("http://", "https://")
        } else {
            zipUrl
        }.let {
            it + "?cp=${context.packageName}&platform=1"
        }

        val loadState = ResourceStateManager.getInstance().getResourceLoadState(fileName)
        LogUtil.debug("ServerRequestManager", "Load State: $loadState")
        // A resource that is already loading or already loaded is skipped without calling either
        // block.
        if (loadState == ResourceState.LOADING || loadState == ResourceState.LOAD_SUCCESS) {
            return
        }

        // Second guard: the same final URL still in flight is skipped, even when it arrives under
        // another file name.
        if (pendingUrls.contains(resultUrlHttps)) {
            return
        }
        pendingUrls.add(resultUrlHttps)

        LogUtil.debug("ServerRequestManager", "Start Loading: $fileName")
        // The state becomes LOADING before the call exists; each failure path below resets it to
        // LOAD_FAILED and releases the URL.
        ResourceStateManager.getInstance().setResourceLoadState(fileName, ResourceState.LOADING)
        // If creating the call throws, or there is no service to make it, the resource is marked
        // failed and its URL released, so it can be retried.
        var failure = "service unavailable"
        val call = try {
            apiService?.fetchByUrl(resultUrlHttps)
        } catch (e: InternalError) {
            failure = "InternalError: Invoking fill with bad arg 0, type 'Ljava/lang/String;'"
            null
        }
        if (call == null) {
            failBlock(fileName, ResourceState.LOAD_FAILED, failure)
            ResourceStateManager.getInstance().setResourceLoadState(fileName, ResourceState.LOAD_FAILED)
            pendingUrls.remove(resultUrlHttps)
            LogUtil.debug("ServerRequestManager", "Load Fail $fileName")
            return
        }

        call?.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // failBlock runs before the state is reset, so it still sees LOADING if it reads
                // the state.
                call.cancel()
                failBlock(fileName, ResourceState.LOAD_FAILED, t.toString())
                ResourceStateManager.getInstance().setResourceLoadState(fileName, ResourceState.LOAD_FAILED)
                pendingUrls.remove(resultUrlHttps)
                LogUtil.debug("ServerRequestManager", "Load Fail $fileName")
            }

            override fun onResponse(call: Call<ResponseBody>, resp: RetrofitResponse<ResponseBody>) {
                // On success the URL is released, but this method leaves the state at LOADING;
                // recording success is left to successBlock or other code. successBlock receives
                // the response with its body still unread.
                if (resp.isSuccessful && resp.code() == 200) {
                    successBlock(resp)
                    pendingUrls.remove(resultUrlHttps)
                    LogUtil.debug("ServerRequestManager", "Load Success $fileName")
                } else {
                    failBlock(fileName, ResourceState.LOAD_FAILED, "code = ${resp.code()}, msg = ${resp.message()}")
                    pendingUrls.remove(resultUrlHttps)
                    ResourceStateManager.getInstance().setResourceLoadState(fileName, ResourceState.LOAD_FAILED)
                    LogUtil.debug("ServerRequestManager", "Load Fail $fileName")
                }
            }
        })
    }

    /**
     * Alias of reportAdShow with the same arguments.
     */
    fun reportAdResult(times: Int, resId: Int?, reportAdType: Int, scene: String) = reportAdShow(times, resId, reportAdType, scene)

    /**
     * Posts an ad-show record as JSON, with user, package, version and platform passed as separate
     * arguments. A transport failure or a non-200 reply triggers exactly one resend through
     * postAdShowReport, which ignores its own outcome, so a record is sent at most twice.
     */
    fun reportAdShow(times: Int, resId: Int?, reportAdType: Int, scene: String) {
        val rpJsonObject = HashMap<String, String>()
        rpJsonObject["times"] = times.toString()
        // A null resId is sent as the string 'null'.
        rpJsonObject["resId"] = resId.toString()
        rpJsonObject["reportAdType"] = reportAdType.toString()
        rpJsonObject["scene"] = scene
        val reportAdBody =
            RequestBody.create("application/json".toMediaTypeOrNull(), JsonUtil.toJson(rpJsonObject))

        apiService?.let {
            // A missing user id is sent as an empty string.
            val uid = AppSettings.getInstance().getUserId() ?: ""
            val cp = AppContextHolder.getAppContext().packageName
            val version = "${getVersionCode(AppContextHolder.getAppContext())}"
            val platform = "1"
            it.reportAdShow(uid, cp, version, platform, reportAdBody)?.enqueue(object: Callback<NetWorkResult<Any>> {
                override fun onFailure(call: Call<NetWorkResult<Any>>, t: Throwable) {
                    LogUtil.info("adShowReport", "onResponse: ${t.message}")
                    // 上报失败时再补报一次
                    postAdShowReport(times, resId, reportAdType, scene)
                }

                override fun onResponse(
                    call: Call<NetWorkResult<Any>>,
                    response: RetrofitResponse<NetWorkResult<Any>>
                ) {
                    LogUtil.info("adShowReport", "onResponse: ${response.body()}")
                    if (!response.isSuccessful || response.code() != 200) {
                        postAdShowReport(times, resId, reportAdType, scene)
                    }
                }
            })
        }
    }

    /**
     * Same request as reportAdShow but fire-and-forget: both callbacks are empty, so it never
     * retries.
     */
    fun postAdShowReport(times: Int, resId: Int?, reportAdType: Int, scene: String) {
        val rpJsonObject = HashMap<String, String>()
        rpJsonObject["times"] = times.toString()
        rpJsonObject["resId"] = resId.toString()
        rpJsonObject["reportAdType"] = reportAdType.toString()
        rpJsonObject["scene"] = scene
        val reportAdBody =
            RequestBody.create("application/json".toMediaTypeOrNull(), JsonUtil.toJson(rpJsonObject))

        apiService?.let {
            val uid = AppSettings.getInstance().getUserId() ?: ""
            val cp = AppContextHolder.getAppContext().packageName
            val version = "${getVersionCode(AppContextHolder.getAppContext())}"
            val platform = "1"
            it.reportAdShow(uid, cp, version, platform, reportAdBody)?.enqueue(object: Callback<NetWorkResult<Any>> {
                override fun onResponse(
                    call: Call<NetWorkResult<Any>>,
                    response: RetrofitResponse<NetWorkResult<Any>>
                ) {
                }

                override fun onFailure(call: Call<NetWorkResult<Any>>, t: Throwable) {
                }
            })
        }
    }

    /**
     * Polls a stitching task by id. The query is signed with the MD5 of signKey followed by the
     * timestamp in seconds, and the timestamp is sent next to it; for example, key 'k' at 1000
     * signs 'k1000'. userId here is the device id, while submitStitchingTask sends the stored user
     * id.
     */
    fun queryStitchingTask(signKey: String, taskId: String, callback: (StitchingData) -> Unit) {
        LogUtil.debug("queryStitching", "taskId = $taskId")
        val timestamp = System.currentTimeMillis() / 1000
        val appContext = AppContextHolder.getAppContext()
        val urlParameter = HashMap<String, Any>().apply {
            put("version", getVersionCode(appContext).toString())
            put("cp", appContext.packageName)
            put("platform", "1")
            put("userId", DeviceUtils.getDeviceId(appContext))
            put("sign", EncryptUtils.getMD5("$signKey$timestamp"))
            put("timestamp", timestamp)
        }
        val taskIdRequest = JSONObject().apply {
            put("taskId", taskId)
        }
        val requestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(), taskIdRequest.toString()
        )
        apiService?.let {
           val call = it.queryStitchTask(urlParameter, requestBody)
           call?.enqueue(object: Callback<NetWorkResult<StitchingData>> {
               override fun onResponse(
                   call: Call<NetWorkResult<StitchingData>>,
                   response: RetrofitResponse<NetWorkResult<StitchingData>>
               ) {
                   val result = response.body()
                   // A missing body invokes no callback at all.
                   if (result == null) {
                       return
                   }
                   // Success needs both the envelope errCode 200 and the task code 1000. Any other
                   // reply, and any transport failure, yields StitchingData(1001).
                   if (result.errCode == 200 && result.data?.code == 1000) {
                       // 成功
                       result.data?.let { r -> callback(r) }
                   } else {
                       // 失败
                       callback(StitchingData(1001))
                   }
               }

               override fun onFailure(call: Call<NetWorkResult<StitchingData>>, t: Throwable) {
                   callback(StitchingData(1001))
               }

           })

        }
    }

    /**
     * Refreshes the country code from the config endpoint when isCountryCodeExpired says so;
     * otherwise it only passes the stored code, or an empty string, to IaaActivityTracker. A
     * refresh stores the new code together with the current time, which restarts the 7-day window.
     */
    fun requestCountryCode(appContext: Context) {
        val countryCode = CountryCodeManager.getInstance(appContext)?.getCountryCode()
        if (isCountryCodeExpired(appContext)) {
            coroutineScope.launch(Dispatchers.IO) {
                val params = HashMap<String, String>()
                params["packageLevel"] = PackageLevelManager.getPackageLevel(appContext).toString()
                params["version"] = "${getVersionCode(appContext)}"
                params["cp"] = appContext.packageName
                params["abTest"] = AppSettings2.getAbTest()
                params["abTestName"] = AppSettings2.getAbTestName()

                apiService?.getConfig("vibe", params)?.enqueue(object : Callback<ResponseBody?> {
                    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                        LogUtil.debug("ServerRequestManager", "request country code error: $t")
                    }

                    override fun onResponse(
                        call: Call<ResponseBody?>, response: RetrofitResponse<ResponseBody?>
                    ) {
                        val respCode = response.code()
                        if (response.isSuccessful && respCode == 200) {
                            val body = response.body()
                            // An empty body ends quietly: nothing is stored and IaaActivityTracker
                            // is not told.
                            if (body == null) {
                                return
                            }
                            val responseBody = String(body.bytes(), Charsets.UTF_8)
                            var obj = try {
                                JSONObject(responseBody)
                            } catch (e: JSONException) {
                                LogUtil.debug("ServerRequestManager", "request country code error: $e")
                                return
                            }
                            // countryCode was read before the request, so it becomes the fallback
                            // when the reply has no request_country key; if no code was stored,
                            // the fallback is 'us'.
                            val newCountryCode = obj.optString("request_country", countryCode ?: "us")
                            CountryCodeManager.getInstance(appContext)?.let {
                                it.setCountryCodeUpdateDate(System.currentTimeMillis())
                                it.setCountryCode(newCountryCode)
                            }
                            IaaActivityTracker.initCountry(appContext, newCountryCode)
                        } else {
                            LogUtil.debug("ServerRequestManager", "request country code error: code = ${response.code()}, msg = ${response.message()}")
                        }
                    }
                })
            }
        } else {
            IaaActivityTracker.initCountry(appContext, CountryCodeManager.getInstance(appContext)?.getCountryCode() ?: "")
        }
    }

    /**
     * The code counts as expired when the last update is over 7 days old (604,800,000 ms), or when
     * the stored code is empty or equals 'unknow' in any letter case.
     */
    private fun isCountryCodeExpired(context: Context): Boolean {
        if (System.currentTimeMillis() - CountryCodeManager.getInstance(context)?.getCountryCodeUpdateDate()!! > 7 * 24 * 60 * 60 * 1000) return true
        val countryCode = CountryCodeManager.getInstance(context)?.getCountryCode()
        if (TextUtils.isEmpty(countryCode) || countryCode!!.lowercase() == "unknow") return true
        return false
    }

    /**
     * Alias of queryStitchingTask.
     */
    fun queryStitchTask(signKey: String, taskId: String, callback: (StitchingData) -> Unit) = queryStitchingTask(signKey, taskId, callback)

    /**
     * Alias of submitStitchingTask.
     */
    fun requestStitch(signKey: String, imageList: List<String>, callback: (StitchingData) -> Unit) = submitStitchingTask(signKey, imageList, callback)

    /**
     * Submits image URLs as a stitching task, signed the same way as queryStitchingTask but with
     * the stored user id. The callback gets the server's task data on errCode 200 with task code
     * 1000, StitchingData(1001) on any other reply or on transport failure, and nothing when the
     * body is missing.
     */
    fun submitStitchingTask(signKey: String, imageList: List<String>, callback: (StitchingData) -> Unit) {
        val timestamp = System.currentTimeMillis() / 1000
        val appContext = AppContextHolder.getAppContext()
        val urlParameter = HashMap<String, Any>().apply {
            put("version", getVersionCode(appContext).toString())
            put("cp", appContext.packageName)
            put("platform", "1")
            put("userId", AppSettings.getInstance().getUserId() ?: "")
            put("sign", EncryptUtils.getMD5("$signKey$timestamp"))
            put("timestamp", timestamp)
        }
        val imageUrlRequest = JSONObject().apply {
            // imageUrls keeps the order of imageList; an empty list sends an empty array.
            put("imageUrls", JSONArray().apply {
                imageList.forEach {
                    put(it)
                }
            })
        }
        val requestBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(), imageUrlRequest.toString()
        )

        apiService?.let {
            val call = it.createStitchTask(urlParameter, requestBody)
            call?.enqueue(object: Callback<NetWorkResult<StitchingData>> {
                override fun onResponse(
                    call: Call<NetWorkResult<StitchingData>>,
                    response: RetrofitResponse<NetWorkResult<StitchingData>>
                ) {
                    val result = response.body()
                    if (result == null) {
                        return
                    }
                    if (result.errCode == 200 && result.data?.code == 1000) {
                        // 成功
                        result.data?.let { r -> callback(r) }
                    } else {
                        // 失败
                        callback(StitchingData(1001))
                    }
                }

                override fun onFailure(call: Call<NetWorkResult<StitchingData>>, t: Throwable) {
                    callback(StitchingData(1001))
                }

            })

        }
    }

    /**
     * Downloads one music file to filePathPrex unless a file already exists there, in which case
     * the listener finishes at once with that path. An empty path or URL, or a missing service,
     * returns without any callback. Failures reach the listener as onFinish(""), never as
     * onFailure.
     */
    fun beatCloudMusicDownload(
        id: String?, url: String, filePathPrex: String?, size: Long, type: DownLoadType?, listener: FileWriteCallback?
    ) {
        if (TextUtils.isEmpty(filePathPrex)) return
        if (TextUtils.isEmpty(url)) return

        if (AssetUtils.isFileExist(filePathPrex)) {
            listener?.onFinish(filePathPrex)
            return
        }

        if (apiService == null) return

        val destCallback = object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, resp: RetrofitResponse<ResponseBody>) {
                // A null listener is replaced by a no-op one so writeFile2Disk can call it
                // unconditionally. The response is written whatever its HTTP code; a non-2xx
                // response has no body(), so writeFile2Disk reports it as onFinish("").
                writeFile2Disk(resp, filePathPrex, size, listener ?: object : FileWriteCallback {
                    override fun onStart() {}
                    override fun onProgress(url: String?, progress: Int) {}
                    override fun onFinish(url: String?) {}
                    override fun onFailure(error: String?) {}
                }, type)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                call.cancel()
                listener?.onFinish("")
            }
        }

        // 7z archives are requested with device level, SDK version and model as extra parameters;
        // other URLs only get the wise flag.
        if (url.endsWith(".7z")) {
            apiService!!.fetchByUrlWithParams(
                url,
                "true",
                PackageLevelManager.getDeviceLevel(AppContextHolder.getAppContext()),
                Build.VERSION.SDK_INT.toString(),
                Build.MODEL
            )?.enqueue(destCallback)
        } else {
            apiService!!.fetchByUrlWithWise(url, "true")?.enqueue(destCallback)
        }
    }

    /**
     * Streams the body into temp_<name> next to path, reporting percent progress, then hands the
     * finished temp file to handleDownloadedFile, which moves it into place and calls onFinish
     * with the final path. Failures call onFinish("") posted to the main thread, while success
     * calls it on the calling thread. fallbackLength stands in for the size when the body reports
     * none.
     */
    private fun writeFile2Disk(
        response: RetrofitResponse<ResponseBody>,
        path: String?,
        fallbackLength: Long,
        listener: FileWriteCallback,
        type: DownLoadType?
    ) {
        listener.onStart()
        val file = File(path)
        val dirFile = file.parent
        AssetUtils.createDirs(dirFile)
        val tempFile = File(dirFile, "temp_" + file.name)
        val body = response.body() ?: run {
            CoroutineScope(Dispatchers.Main).launch {
                listener.onFinish("")
            }
            return
        }

        val inputStream = body.byteStream()

        // Example: a body of unknown length with fallbackLength 2000 reports 50 after 1000 bytes.
        // If both lengths are unknown, progress stays 0 and completion is decided after the loop.
        val contentLength = if (body.contentLength() < 0L) fallbackLength else body.contentLength()

        var fileOutputStream: FileOutputStream? = null
        try {
            fileOutputStream = FileOutputStream(tempFile)
            val buffer = ByteArray(1024 * 4)
            var fileSizeDownloaded = 0L
            var byteCount: Int
            while (inputStream.read(buffer).also { byteCount = it } != -1) {
                fileOutputStream.write(buffer, 0, byteCount)
                fileSizeDownloaded += byteCount
                val cur = if (contentLength > 0L) (fileSizeDownloaded * 100 / contentLength).toInt() else 0
                listener.onProgress("", cur)
                // Completion is detected inside the loop once the byte count reaches the expected
                // length, before read returns -1, and handleDownloadedFile runs on that pass.
                if (contentLength > 0L && fileSizeDownloaded >= contentLength) {
                    if (!handleDownloadedFile(type, listener, tempFile, file)) {
                        CoroutineScope(Dispatchers.Main).launch {
                            listener.onFinish("")
                        }
                    }
                }
            }
            // When the stream ends without reaching the expected length, an unknown-length body is
            // handled as complete, while a known-length body is reported with onFinish("").
            if (contentLength <= 0L || fileSizeDownloaded < contentLength) {
                // Example: with the size taken from fallbackLength 2000 and only 1500 bytes read,
                // body.contentLength() is still -1, so the file is handled as complete. With a
                // reported length of 2000 and 1500 bytes read, onFinish("") is sent and the temp
                // file is left on disk.
                if (body.contentLength() >= 0L || !handleDownloadedFile(type, listener, tempFile, file)) {
                    CoroutineScope(Dispatchers.Main).launch {
                        listener.onFinish("")
                    }
                }
            }
        } catch (e: FileNotFoundException) {
            CoroutineScope(Dispatchers.Main).launch {
                listener.onFinish("")
            }
        } catch (e: IOException) {
            CoroutineScope(Dispatchers.Main).launch {
                listener.onFinish("")
            }
        } finally {
            // Both streams are closed on every path, including after a success detected inside the
            // loop; errors while closing are only printed.
            try {
                fileOutputStream?.flush()
                fileOutputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Moves a finished download from temp to to, calls onFinish with to's path, and returns true;
     * false tells the caller to report failure. For 7z, the archive is extracted into a
     * tmp7zp<name> directory next to to, the archive is deleted, the first listed entry is renamed
     * to to, and the directory is removed. Example: to is /d/song, the archive is /d/temp_song,
     * extraction gives /d/tmp7zpsong/x, and x becomes /d/song.
     */
    private fun handleDownloadedFile(type: DownLoadType?, listener: FileWriteCallback, temp: File, to: File): Boolean {
        val fileName = to.name
        var filedown = File(to.parent, "tmp7zp$fileName")
        if (type == DownLoadType._7Z) {
            val tempDir = filedown
            tempDir.mkdirs()

            try {
                val istatus = IntArray(1)
                istatus[0] = SevenZUtils.extract7z(temp.absolutePath, tempDir.absolutePath, false)
                Log.d("ServerRequestManager", "extract7z result: ${istatus[0]}")

                // A non-zero extractor status counts as failure: the partial directory is deleted
                // and the archive temp file is kept. Only the exception path also logs
                // package_unzip_failed.
                if (istatus[0] != 0) {
                    AssetUtils.deleteFile(tempDir)
                    return false
                }
            } catch (e: Exception) {
                AssetUtils.deleteFile(tempDir)
                AnalyticsTracker.onEventWithParam("package_unzip_failed", "from", "unzip_exception")
                return false
            }

            AssetUtils.deleteFile(temp)

            val files = tempDir.listFiles()
            // If the directory cannot be listed, filedown stays the directory itself, and it is
            // renamed to to as a whole.
            if (files != null) {
                // Only the first entry in listing order is moved; any other entries are deleted
                // with the directory afterward.
                val unzipFile = files.firstOrNull()
                if (unzipFile == null) {
                    AssetUtils.deleteFile(tempDir)
                    AnalyticsTracker.onEventWithParam("package_unzip_failed", "from", "unzip_exception")
                    return false
                }
                filedown = unzipFile
            }

            filedown.renameTo(to)
        } else {
            // Non-7z files are moved as they are.
            temp.renameTo(to)
        }

        // .aac and .mp4 files directly inside to are rewritten in place; this has an effect only
        // when the moved entry is a directory.
        if (type == DownLoadType._7Z) {
            renameTempFilesBySuffix(to.path, ".aac")
            renameTempFilesBySuffix(to.path, ".mp4")
        }

        val unZipPath = filedown.absoluteFile.toString()
        // For 7z, filedown is the moved entry, so cutting its path at the last separator gives the
        // extraction directory, which is deleted along with any leftover entries. For other types,
        // filedown still names the unused tmp7zp<name> path.
        if (type == DownLoadType._7Z) {
            val pathPrex = unZipPath.substring(
                0, unZipPath.lastIndexOf(
                    File.separator
                )
            )
            AssetUtils.deleteFile(File(pathPrex))
        } else {
            if (!TextUtils.isEmpty(unZipPath)) {
                AssetUtils.deleteFile(File(unZipPath))
            }
        }
        listener.onFinish(to.absolutePath)
        return true
    }

    // 目录下指定后缀的文件先复制为 temp_ 文件，删除原文件后再改回原名
    private fun renameTempFilesBySuffix(path: String, suffix: String) {
        // Example: 'a.aac' is copied to 'temp_a.aac', the original is deleted, and the copy is
        // renamed back to 'a.aac'. The temp name is built from the text before the first
        // occurrence of suffix.
        val dir = File(path)
        if (dir.exists()) {
            val files = dir.listFiles { _, name -> name.endsWith(suffix) }
            if (files != null && files.isNotEmpty()) {
                for (file in files) {
                    val name = file.name
                    if (!TextUtils.isEmpty(name)) {
                        val tempFile = File(dir, "temp_" + name.substring(0, name.indexOf(suffix)) + suffix)
                        AssetUtils.copyFile(file, tempFile)
                        AssetUtils.deleteFile(file)
                        tempFile.renameTo(file)
                    }
                }
            }
        }
    }

    /**
     * Decodes body into c off the main thread, then posts either res with the object or block with
     * an error text to the main thread. A body of at most 512 characters is first read as a status
     * envelope: statusCode overrides status when both keys exist, and a positive code or 0 ends
     * with block. A short body with neither key keeps code -1 and goes on to full decoding, and
     * longer bodies skip the check.
     */
    private fun <T> decodeResponse(
        c: Class<T>,
        body: String,
        block: ((String) -> Unit)?,
        res: ((T) -> Unit)?,
        logBlock: (String) -> Unit
    ) {

            CoroutineScope(Dispatchers.Default).launch {
                if (body.isNullOrEmpty() || body.length <= 512) {
                    var message = ""
                    var code = -1
                    try {
                        // A short body that is not a JSON object, or that has a status key but no
                        // message, ends here through block.
                        val obj = JSONObject(body)
                        if (obj.has("status")) {
                            code = obj.getInt("status")
                            message = obj.getString("message")
                        }
                        if (obj.has("statusCode")) {
                            code = obj.getInt("statusCode")
                            message = obj.getString("message")
                        }
                    } catch (e: Exception) {
                        launch(Dispatchers.Main) {
                            block?.invoke("$e msg: $message")
                        }
                        return@launch
                    }

                    if (code > 0) {
                        // Examples: {"status":3,"message":"m"} gives '3 m', and
                        // {"statusCode":500,"message":"m"} gives '500 msg: m'.
                        if (code == 3) {
                            launch(Dispatchers.Main) {
                                block?.invoke("$code $message")
                            }
                            return@launch
                        }
                        launch(Dispatchers.Main) {
                            block?.invoke("$code msg: $message")
                        }
                        return@launch
                    }

                    if (code == 0) {
                        launch(Dispatchers.Main) {
                            block?.invoke("code == 0")
                        }
                        return@launch
                    }
                }

                // A decode failure is logged through logBlock and reported through block; res is
                // not called.
                val responseBody = try {
                    JsonUtil.fromJson(body, c)
                } catch (e: Exception) {
                    logBlock("$e")
                    launch(Dispatchers.Main) {
                        block?.invoke("$e")
                    }
                    return@launch
                }

                launch(Dispatchers.Main) {
                    res?.invoke(responseBody)
                }
            }

    }

    /**
     * 请求升级信息，72 小时内直接返回本地缓存的结果
     *
     * @param context Context 用于请求参数设置
     */
    suspend fun requestVersion(context: Context): UpdateInformation? {

        // Within 72 hours (259,200,000 ms) of the last attempt, the cached JSON is decoded and
        // returned without a request.
        val diff = AppSettings2.getLastRequestVersionTime().let {
            System.currentTimeMillis() - it
        }

        if (diff < 1000 * 60 * 60 * 72) {
            LogUtil.debug(
                "ServerRequestManager",
                "requestVersion: interval：$diff"
            )
            return JsonUtil.fromJson(
                AppSettings2.getUpdateInformation(),
                UpdateInformation::class.java
            )
        }

        LogUtil.debug("ServerRequestManager", "requestVersion: start...")

        val bean = withContext(Dispatchers.IO) {
            // runCatching turns any request or parse failure into null.
            kotlin.runCatching {
                val param = mapOf(
                    "language" to DeviceUtils.getLocale().language,
                    "versionCode" to "${getVersionCode(context)}",
                    "appPackageName" to context.packageName,
                    "ifWise" to "true",
                )

                NetShine.get<UpdateVersionBean>(
                    "sweet/ncrnau/staticLoad/getUpgradedInfo",
                    queryParams = param
                )
            }.getOrNull()
        }

        // The attempt time is saved even when the request failed, so a failure also holds off
        // requests for 72 hours. The cached information is replaced only when a bean arrived.
        AppSettings2.setLastRequestVersionTime(System.currentTimeMillis())
        if (bean != null) {
            AppSettings2.setUpdateInformation(
                JsonUtil.toJson(
                    bean.information
                )
            )
        }
        // A failed request returns null rather than the older cached value.
        return bean?.information
    }

    /**
     * Fetches the A/B flags from the config endpoint and passes abTest and abTestName to res; a
     * missing key arrives as an empty string. The values are not saved here, while buildDayParams
     * reads them from AppSettings2.
     */
    fun getAbTestFlag(
        context: Context,
        block: ((String) -> Unit)?,
        res: ((abtest: String, abTestName: String) -> Unit)?
    ) {
        coroutineScope.launch(Dispatchers.IO) {
            val params = HashMap<String, String>()
            params["packageLevel"] = PackageLevelManager.getPackageLevel(context).toString()
            params["cp"] = context.packageName
            apiService?.getConfig("vibe",params)?.enqueue(object : Callback<ResponseBody?> {
                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    block?.invoke(t.toString())
                }

                override fun onResponse(
                    call: Call<ResponseBody?>, response: RetrofitResponse<ResponseBody?>
                ) {
                    val respCode = response.code()
                    if (response.isSuccessful && respCode == 200) {
                        response.body()?.let {
                            val responseBody = String(it.bytes(), Charsets.UTF_8)
                            var obj = try {
                                JSONObject(responseBody)
                            } catch (e: JSONException) {
                                block?.invoke(e.toString())
                                return
                            }
                            res?.invoke(obj.optString("abTest"), obj.optString("abTestName"))
                        }
                    } else {
                        block?.invoke("code = ${response.code()}, msg = ${response.message()}")
                    }
                }
            })
        }
    }

    /**
     * Loads the music resource list for templateType and lang, paging with the fixed values
     * declared at the top of the class. A negative package level switches to the endpoint that
     * takes separate GPU, CPU, memory, API, screen and storage levels; otherwise the single level
     * is sent. A reply without a body counts as failure and reaches block as a Throwable.
     */
    fun loadResourceList(
        context: Context,
        templateType: Int,
        lang: String,
        block: ((Throwable) -> Unit)?,
        res: ((List<MusicCateBean>, ResourceRepo.Body) -> Unit)?
    ) {
       apiService ?: run {
           return
       }
        val packageLevel = PackageLevelManager.getPackageLevel(context)
        val country = AppSettings2.getCountryCode(context)
        // pl is fetched only for a negative level, so it is non-null exactly when the detailed
        // endpoint is used.
        val pl = if (packageLevel < 0) PackageLevelManager.getPackageLevelInfo(context) else null
        val callback = object : Callback<ResourceRepo> {
            override fun onResponse(call: Call<ResourceRepo>, response: RetrofitResponse<ResourceRepo>) {
                val body = response.body()?.body
                if (response.isSuccessful && body != null) {
                    res?.invoke(body.list, body)
                } else {
                    block?.invoke(Throwable("code = ${response.code()}, msg = ${response.message()}"))
                }
            }

            override fun onFailure(call: Call<ResourceRepo>, t: Throwable) {
                block?.invoke(t)
            }
        }
        Log.e("ServerRequestManager", "getResource lang = $lang, cc = $country, packageLevel = $packageLevel")

        val call = pl?.let {
            apiService!!.getResourceListByLevelInfo(
                resourceGroupId,
                context.packageName,
                resourcePageIndex,
                resourcePageSize,
                resourceRequestType,
                templateType,
                lang,
                country,
                pl.getGpuLevel(),
                pl.getCpuLevel(),
                pl.getMemoryLevel(),
                pl.getApiLevel(),
                pl.getScreenLevel(),
                pl.getStorageLevel(),
                "true",
                true)
        } ?: run {
            apiService!!.getPackageResourceList(
                resourceGroupId,
                context.packageName,
                resourcePageIndex,
                resourcePageSize,
                resourceRequestType,
                templateType,
                lang,
                country,
                packageLevel,
                "true",
                true)
        }

        call?.enqueue(callback)
    }

    /**
     * Returns the cached AI tool list through successBlock when a cached list exists and the
     * stored URL is blank or equals str. Otherwise neither callback runs and no request is made
     * here. A cached string that fails to decode is reported through block.
     */
    fun getCachedToolsData(
        context: Context,
        successBlock: (AiToolData?) -> Unit,
        block: ((String) -> Unit)?,
        str: String? = null
    ) {
        GlobalScope.launch {
            // 检查缓存是否存在且 URL 未变化
            val cachedUrl = AppSettings2.getString(CACHE_KEY, "")
            // Example: a stored URL 'u1' with str 'u2' or null counts as changed, while a blank
            // stored URL never counts as changed, whatever str is.
            val urlChanged = !cachedUrl.isNullOrBlank() && cachedUrl != str

            val cachedData = AppSettings2.getCachedAiToolList()

            // 如果缓存有效，直接返回缓存数据
            if (!cachedData.isNullOrBlank() && !urlChanged) {
                try {
                    val aiToolData = JsonUtil.fromJson(cachedData, AiToolData::class.java)
                    launch(Dispatchers.Main) {
                        successBlock(aiToolData)
                    }
                } catch (e: Exception) {
                    launch(Dispatchers.Main) {
                        block?.invoke(e.toString())
                    }
                }
            }
        }
    }

    /**
     * Requests reference-to-image styles with the day-aware parameters plus platform and package
     * headers, and decodes them as RefToImageStyleResponse. Errors before decoding call block
     * directly inside the Retrofit callback.
     */
    fun requestRefToImageStyleList(appContext: Context, block: ((String) -> Unit)?, res: ((RefToImageStyleResponse) -> Unit)?) {
        val params = buildDayParams(appContext)
        val header = hashMapOf(
            "platform" to "1",
            "cp" to AppContextHolder.getAppContext().packageName
        )

        val call = try {
            apiService?.getQwenTemplateList(header, params)
        } catch (e: InternalError) {
            block?.invoke("InternalError: Invoking fill with bad arg 0,type 'Ljava/lang/String;'")
            return
        }

        call?.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                block?.invoke(t.toString())
            }

            override fun onResponse(call: Call<ResponseBody>, resp: RetrofitResponse<ResponseBody>) {
                val respCode = resp.code()
                if (resp.isSuccessful && respCode == 200) {
                    resp.body()?.let {
                        val responseBody = String(it.bytes(), Charsets.UTF_8)
                        LogUtil.debug("requestRefToImageStyleList", "responseBody: $responseBody")
                        decodeResponse(
                            RefToImageStyleResponse::class.java,
                            responseBody,
                            block,
                            res,
                        ) { msg ->
                            LogUtil.debug("requestRefToImageStyleList", msg)
                        }
                    }
                } else {
                    block?.invoke("code = ${resp.code()}, msg = ${resp.message()}")
                }
            }
        })
    }

    /**
     * Same flow for video styles; the headers add the version from AppVersionUtils and the stored
     * user id, which is empty if missing.
     */
    fun requestRefToVideoStyleList(
        appContext: Context,
        block: ((String) -> Unit)?,
        res: ((RefToVideoStyleResponse) -> Unit)?
    ) {
        val params = buildDayParams(appContext)
        val header = hashMapOf(
            "version" to "${AppVersionUtils.getVersionCode(AppContextHolder.getAppContext())}",
            "cp" to AppContextHolder.getAppContext().packageName,
            "platform" to "1",
            "userId" to (AppSettings.getInstance().getUserId() ?: ""),
        )

        val call = try {
            apiService?.getModelUnionList(header, params)
        } catch (e: InternalError) {
            block?.invoke("InternalError: Invoking fill with bad arg 0,type 'Ljava/lang/String;'")
            return
        }

        call?.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                block?.invoke(t.toString())
            }

            override fun onResponse(call: Call<ResponseBody>, resp: RetrofitResponse<ResponseBody>) {
                val respCode = resp.code()
                if (resp.isSuccessful && respCode == 200) {
                    resp.body()?.let {
                        val responseBody = String(it.bytes(), Charsets.UTF_8)
                        LogUtil.debug("requestRefToVideoStyleList", "responseBody: $responseBody")
                        decodeResponse(
                            RefToVideoStyleResponse::class.java,
                            responseBody,
                            block,
                            res,
                        ) { msg ->
                            LogUtil.debug("requestRefToVideoStyleList", msg)
                        }
                    }
                } else {
                    block?.invoke("code = ${resp.code()}, msg = ${resp.message()}")
                }
            }
        })
    }

    /**
     * Sends device and OS descriptions with the user id, and ignores both replies and failures.
     * System info reads 'OS:<release>-sdk:<level>-incremental:<build>', and device info joins
     * brand, model, manufacturer, hardware and tags with '-'.
     */
    fun syncUserInfo() {
        val releaseVersionString = Build.VERSION.RELEASE

        val osString = StringBuilder().apply {
            append("OS:$releaseVersionString")
            append("-sdk:" + Build.VERSION.SDK_INT)
            append("-incremental:" + Build.VERSION.INCREMENTAL)
        }.toString()

        val deviceString = StringBuilder().apply {
            append(Build.BRAND)
            append("-" + Build.MODEL)
            append("-" + Build.MANUFACTURER)
            append("-" + Build.HARDWARE)
            append("-" + Build.TAGS)
        }.toString()

        val userInfo = IapSyncUserInfoRequest().apply {
            setDeviceInfo(deviceString)
            setSystemInfo(osString)
            setUid(AppSettings.getInstance().getUserId() ?: "")
        }

        val reportAdBody = RequestBody.create(
            "application/json".toMediaTypeOrNull(),
            JsonUtil.toJson(userInfo),
        )

        // No extra query parameters are sent.
        val defaultRequestParams by lazy { mapOf<String, String>() }

        apiService?.syncUserInfo(defaultRequestParams, reportAdBody)?.enqueue(object: Callback<NetWorkResult<Any>> {
            override fun onResponse(
                call: Call<NetWorkResult<Any>>,
                response: RetrofitResponse<NetWorkResult<Any>>
            ) {
            }

            override fun onFailure(call: Call<NetWorkResult<Any>>, t: Throwable) {
            }
        })
    }
}
