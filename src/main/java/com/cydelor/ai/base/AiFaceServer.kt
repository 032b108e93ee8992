package com.cydelor.ai.base

import android.content.Context
import android.util.Log
import aiface.AiFace
import com.cydelor.common.utils.AppVersionUtils
import com.cydelor.common.utils.DeviceUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import retrofit2.Response
import signing.SignUtil

/**
 * Server side of an AI task: wraps the service's calls in coroutines and reports each result
 * through [callback] (subclasses cast it to their own callback interface). Requests run on
 * [getScope] (IO threads); callbacks arrive there too, the task moves them to the main thread.
 */
open class AiFaceServer(private val mContext: Context, private val mApi: AigcApiService) {
    @JvmField
    var callback: AiFaceCallback? = null

    private val serverScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** App version code, sent in the version header. */
    val version: Int = AppVersionUtils.getVersionCode(mContext)
    val versionCode: Int get() = version
    val appId: Int get() = version

    /** Platform header. */
    val platform: String = PLATFORM
    val appKey: String get() = platform

    fun getScope(): CoroutineScope = serverScope
    fun scope(): CoroutineScope = serverScope
    fun getApi(): AigcApiService = mApi
    fun getContext(): Context = mContext

    open fun setCallback(callback: AiFaceCallback?) {
        this.callback = callback
    }

    /** Device type sent with cancel requests: 1 = Android. */
    fun getDeviceType(): Int = DEVICE_TYPE_ANDROID

    fun getDeviceId(): String = DeviceUtils.getDeviceId(mContext) ?: ""

    /** The channel header: AiFace.cp when set, else the app's package name. */
    fun channel(context: Context = mContext): String = AiFace.cp ?: context.packageName

    /** Seconds now and the matching sign md5(key + seconds). */
    fun signNow(signKey: String): Pair<Long, String> {
        val ts = System.currentTimeMillis() / 1000
        return ts to SignUtil.sign(signKey + ts)
    }

    /**
     * Uploads [files] (parts named "files") and reports the URLs through
     * [AiFaceCallback.onUploadSuccess] / [AiFaceCallback.onUploadFailure].
     */
    open fun uploadFiles(context: Context, userId: String, signKey: String, files: List<MultipartBody.Part>) {
        serverScope.launch {
            runCatching {
                val (ts, sign) = signNow(signKey)
                mApi.uploadImages(userId, ts.toString(), channel(context), version.toString(), platform, sign, true, files)
            }.onSuccess {
                Log.d(TAG, "upload onResponse: $it body=${it.body()}")
                callback?.onUploadSuccess(it)
            }.onFailure {
                Log.d(TAG, "upload onFailure: $it")
                callback?.onUploadFailure(it)
            }
        }
    }

    /** Stops every request still running. */
    open fun release() {
        serverScope.cancel()
    }

    companion object {
        private const val TAG = "AiFaceServer"
        const val PLATFORM = "android"
        const val DEVICE_TYPE_ANDROID = 1
    }
}

/** Results of the calls every server makes; each task family's callback extends it. */
interface AiFaceCallback {
    fun onUploadSuccess(response: Response<BaseModel.UploadImageResponse>) {}
    fun onUploadFailure(throwable: Throwable) {}
}
